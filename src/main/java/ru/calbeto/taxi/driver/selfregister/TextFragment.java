/*
 * Shows a text step from a TextFieldItem: it binds the button texts through bindItem, shows the
 * text as HTML or plain text, and wires the cancel and ready buttons to the item's callbacks.
 * setItem must be called before onCreateView, which reads the item without a null check.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

public final class TextFragment
        extends
        BaseFormFragment {
    TextFieldItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame__self_register__text, container, false);

        bindItem(rootView, item);
        // When html is set, the text is parsed as HTML and its markup is rendered. Otherwise it is
        // shown as plain text.
        if (item.html)
            ((TextView) rootView.findViewById(R.id.text)).setText(Html.fromHtml(item.text));
        else
            ((TextView) rootView.findViewById(R.id.text)).setText(item.text);
        // Listeners are set on the buttons even when bindItem has hidden their containers because
        // their texts are empty.
        rootView.findViewById(R.id.btnCancel).setOnClickListener(new TextCancelClickListener(this));
        rootView.findViewById(R.id.btnReady).setOnClickListener(new TextReadyClickListener(this));
        return rootView;
    }

    public void setItem(TextFieldItem item) {
        this.item = item;
    }
}
