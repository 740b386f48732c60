/*
 * Looks its views up once, at construction, and bind fills them for whichever item it is given.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * Holds a price row's text views (R.id.pricing_text, and R.id.pricing_value for value rows) and
 * fills them from the item.
 */
public class PricingViewHolder {
    TextView text;
    TextView value;

    public PricingViewHolder(View view) {
        text = (TextView) view.findViewById(R.id.pricing_text);
        value = (TextView) view.findViewById(R.id.pricing_value);
    }

    public void bind(Activity activity, PricingItem item) {
        // Either view may be missing from the row's layout, so null views are skipped; the value
        // is set only for a PricingValueItem.
        if (text != null)
            text.setText(item.text);
        if (value != null && item instanceof PricingValueItem)
            value.setText(((PricingValueItem) item).value);
    }
}
