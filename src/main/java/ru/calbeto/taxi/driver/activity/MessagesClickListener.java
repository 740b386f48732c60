package ru.calbeto.taxi.driver.activity;

import android.view.View;

class MessagesClickListener implements View.OnClickListener {
    final SeviceDeskMessagesActivity activity;

    MessagesClickListener(SeviceDeskMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click on the bound view closes the screen.
        activity.close();
    }
}
