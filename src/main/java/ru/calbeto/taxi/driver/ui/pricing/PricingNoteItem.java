/*
 * Differs from a caption only by its layout; its text is all the holder binds.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * A note line of the price breakdown.
 */
public class PricingNoteItem extends PricingItem {
    public PricingNoteItem(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pricing_note_item;
    }
}
