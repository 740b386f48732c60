/*
 * Handler for the bottom control of MessageListFragment. It calls clear() on the MessageDispatcher
 * singleton and then sends a type 67 Message2 with the fixed payload "MultiMessages".
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.ui.MessageDispatcher;

class MessageListBottomListener  implements View.OnClickListener {
    final MessageListFragment owner;

    MessageListBottomListener(MessageListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        MessageDispatcher.getInstance().clear();
        ReportingToggle.send(new Message2(67, "MultiMessages"));
    }
}
