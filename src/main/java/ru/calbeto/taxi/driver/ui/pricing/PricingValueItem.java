/*
 * The only kind whose value the holder sets; the amount comes already formatted as text, so no
 * number handling happens here.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * A priced line of the breakdown: its name and its amount as shown.
 */
public class PricingValueItem extends PricingItem {
    public String value;

    public PricingValueItem(String text, String value) {
        super(text);
        this.value = value;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pricing_value_item;
    }
}
