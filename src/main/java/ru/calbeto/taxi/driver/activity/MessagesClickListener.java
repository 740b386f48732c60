package ru.calbeto.taxi.driver.activity;

import android.view.View;

class MessagesClickListener implements View.OnClickListener {
    final SeviceDeskMessagesActivity activity;

    MessagesClickListener(SeviceDeskMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click on the bound view only dismisses the dialog.
        activity.dismissDialog();
    }
}
