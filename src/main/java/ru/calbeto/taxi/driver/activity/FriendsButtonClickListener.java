package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.view.View;

import ru.calbeto.monitor.message.PermissionRequest;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * Asks for the contacts and SMS permissions with request code 0, the code ActivityReferences
 * waits for (type 60) before it opens ActivityContactSelector.
 */
class FriendsButtonClickListener implements View.OnClickListener {
    final ActivityReferences activity;

    FriendsButtonClickListener(ActivityReferences activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionRequest request = new PermissionRequest(0,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS},
                activity.getString(R.string.references__permission_rationale), null);
        request.target = ActivityReferences.class;
        ReportingToggle.send(request);
    }
}
