package ru.calbeto.taxi.driver.activity;

import android.view.View;

class ServiceDeskClickListener implements View.OnClickListener {
    final SeviceDeskActivity activity;

    ServiceDeskClickListener(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any click on the bound view sends the typed message.
        activity.sendMessage();
    }
}
