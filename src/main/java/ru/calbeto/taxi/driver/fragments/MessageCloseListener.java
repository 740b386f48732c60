/*
 * Close-button handler for MessagePopupFragment. On click it sends a type 67 Message2 whose
 * payload is the owner's message text, read at click time.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;

class MessageCloseListener  implements View.OnClickListener {
    final MessagePopupFragment owner;

    MessageCloseListener(MessagePopupFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        ReportingToggle.send(new Message2(67, owner.message));
    }
}
