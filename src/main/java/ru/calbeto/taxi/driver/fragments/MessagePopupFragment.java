/*
 * Popup showing one message with an optional title. setContent stores both strings and
 * onCreateView reads them, so setContent must run before the view is created for the text to
 * appear. The close button is wired to MessageCloseListener, which sends the stored message text.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.MarkupText;
import ru.calbeto.taxi.driver.util.StringUtils;

public class MessagePopupFragment extends BaseFragment{
    String title;
    String message;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_popup_message2, container, false);

        result.findViewById(R.id.close).setOnClickListener(new MessageCloseListener(this));

        // When StringUtils.isEmpty reports the title empty, the title view is set to GONE, so it
        // takes no space instead of showing a blank line.
        if (StringUtils.isEmpty(title)) {
            setViewVisibility(result.findViewById(R.id.title), View.GONE);
        } else {
            ((TextView)result.findViewById(R.id.title)).setText(title);
        }

        ((TextView)result.findViewById(R.id.message)).setText(MarkupText.toSpannable(message));

        return result;
    }

    public void setContent(String title, String message) {
        this.message = message;
        this.title = title;
    }
}
