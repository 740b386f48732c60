/*
 * Turns a list of pricing items (captions, values, notes and others) into list rows; each kind
 * inflates its own layout and view holder, both supplied by the item itself.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import ru.calbeto.taxi.driver.ui.pricing.PricingCaptionItem;
import ru.calbeto.taxi.driver.ui.pricing.PricingItem;
import ru.calbeto.taxi.driver.ui.pricing.PricingNoteItem;
import ru.calbeto.taxi.driver.ui.pricing.PricingValueItem;
import ru.calbeto.taxi.driver.ui.pricing.PricingViewHolder;

class PricingAdapter extends ArrayAdapter {

    Activity activity;
    int resource;
    int extraResource;
    final OrderPricingFragment owner;

    public PricingAdapter(OrderPricingFragment orderPricingFragment, Activity a, int layout, int textView, List objects) {
        super(a, layout, objects);
        owner = orderPricingFragment;
        activity = a;
        resource = layout;
        extraResource = textView;
    }

    @Override
    public int getItemViewType(int position) {
        PricingItem ei = (PricingItem) getItem(position);
        if (ei instanceof PricingCaptionItem)
            return 1;
        else if (ei instanceof PricingValueItem)
            return 2;
        else if (ei instanceof PricingNoteItem)
            return 3;
        else
            return 0;
    }


    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PricingViewHolder holder;
        PricingItem ei = (PricingItem) getItem(position);

        // A new row is inflated from the item's own layout and keeps its holder in the view tag; a
        // recycled row reuses that holder, and bind refreshes the content in both cases.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(ei.getLayoutId(), null, true);

            holder = ei.createHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (PricingViewHolder) convertView.getTag();
        }

        holder.bind(activity, ei); //установка текущего значения
        return convertView;
    }

}
