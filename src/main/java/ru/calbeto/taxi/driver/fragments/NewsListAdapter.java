/*
 * Shows server messages as news rows, each with the message text and its date. A row is inflated
 * from list_item_news_info only when no recycled view is offered, and the two text views are
 * looked up on every bind.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.calbeto.taxi.driver.app.ServerMessage;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

class NewsListAdapter extends ArrayAdapter {
    LayoutInflater inflater;
    final DriverInfoFragment owner;

    public NewsListAdapter(DriverInfoFragment owner, Context context, LayoutInflater inflater, List items) {
        super(context, R.layout.list_item_news_info, items);
        this.owner = owner;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_news_info, parent, false);

        // Every list item must be a ServerMessage for this cast to succeed.
        ServerMessage sm = (ServerMessage) getItem(position);

        ((TextView) convertView.findViewById(R.id.content)).setText(sm.getText());
        ((TextView) convertView.findViewById(R.id.time)).setText(sm.getDate());

        return convertView;
    }
}
