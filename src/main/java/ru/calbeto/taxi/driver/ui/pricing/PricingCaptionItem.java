/*
 * Only picks its layout; the shared PricingViewHolder fills the caption into R.id.pricing_text and
 * sets no value.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * A section caption of the price breakdown.
 */
public class PricingCaptionItem extends PricingItem {
    public PricingCaptionItem(String text) {
        super(text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pricing_caption_item;
    }
}
