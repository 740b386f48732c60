/*
 * getLayoutId and createHolder go together, since the holder is built over a view of that layout.
 * Every shown kind keeps the default holder.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.view.View;

/**
 * A row of the order's price breakdown: it names its layout and builds the holder that binds it.
 */
public abstract class PricingItem {
    public String text;

    protected PricingItem(String text) {
        this.text = text;
    }

    public abstract int getLayoutId();

    public PricingViewHolder createHolder(View view) {
        return new PricingViewHolder(view);
    }
}
