/*
 * Popup that lists the messages held by MessageDispatcher. onCreateView inflates the layout and
 * wires the bottom control to MessageListBottomListener. It then attaches a MessageListAdapter
 * built over the list returned by getMessages(). The list is fetched once per view creation.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.menu.model.Placeholder;
import ru.calbeto.taxi.driver.ui.MessageDispatcher;

public class MessageListFragment extends BaseFragment{
    ListView listView;

    Placeholder messageSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_popup_message_list, container, false);

        listView = (ListView) result.findViewById(R.id.list);

        result.findViewById(R.id.bottom).setOnClickListener(new MessageListBottomListener(this));

        // The adapter reuses the inflater given to onCreateView for every row, and uses the host
        // activity as its context.
        MessageListAdapter listAdapter = new MessageListAdapter(this, getActivity(), inflater, MessageDispatcher.getInstance().getMessages());
        listView.setAdapter(listAdapter);

        return result;
    }

    public void setMessageSource(Placeholder messageSource) {
        this.messageSource = messageSource;
    }
}
