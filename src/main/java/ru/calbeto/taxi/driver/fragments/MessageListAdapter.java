/*
 * Renders the MessageItem list that MessageListFragment passes in, one list_item__message row per
 * item, filling in title, time and the text converted by MarkupText. A row handed back as
 * convertView is reused instead of inflated again, so every field is rewritten on each call to
 * avoid showing a previous item's values.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.MessageItem;
import ru.calbeto.taxi.driver.util.MarkupText;

class MessageListAdapter extends ArrayAdapter {
    final MessageListFragment owner;

    LayoutInflater inflater;

    public MessageListAdapter(MessageListFragment owner, Context context, LayoutInflater inflater, List objects) {
        super(context, R.layout.list_item__message, objects);
        this.owner = owner;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;

        if (result == null) {
            result = inflater.inflate(R.layout.list_item__message, parent, false);
        }

        // The adapter is a raw ArrayAdapter, so the cast is unchecked: an element that is not a
        // MessageItem throws ClassCastException here.
        MessageItem item = (MessageItem) getItem(position);

        ((TextView)result.findViewById(R.id.title)).setText(item.getTitle());
        ((TextView)result.findViewById(R.id.content)).setText(MarkupText.toSpannable(item.getText()));
        ((TextView)result.findViewById(R.id.time)).setText(item.getTime());

        return result;
    }
}
