/*
 * Positive-button handler for ClientSignFragment. It first sends sign result 100 for the owner's
 * clientId, then sends a type 67 Message2 carrying that same clientId.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;

class SignPositiveListener  implements View.OnClickListener {
    final ClientSignFragment owner;

    SignPositiveListener(ClientSignFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.sendSignResult(100);
        ReportingToggle.send(new Message2(67, owner .clientId));
    }
}
