package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.PermissionResult;
import ru.calbeto.monitor.message.TripInfo;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.task.Notification;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.utils.IntentUtils;

/**
 * Referral screen. It shows texts from the service's Notification and refreshes them as service
 * messages arrive.
 */
public class ActivityReferences extends ActivityBase {
    View progressView;
    TextView descriptionView;
    TextView conditionView;
    TextView promoCodeView;

    /**
     * This never changes from 0, so message type 60 is acted on only when its request code is 0.
     */
    private int pendingRequestId = 0;

    @Override
    protected void handleCommand(Message2 message) {
        switch (message.type){
            case 64:
                setViewVisibility(progressView, View.GONE);

                // The Notification is re-read from ServiceManager on each message. If it is null,
                // only the progress view is hidden.
                Notification notification = ServiceManager.getInstance().getNotification();
                if(notification != null){
                    descriptionView.setText(notification.getFirstText());
                    conditionView.setText(notification.getSecondText());
                    promoCodeView.setText(notification.getLink());
                }
                break;
            case 62:
                TripInfo tripInfo = (TripInfo)message;
                setViewVisibility(progressView, View.GONE);
                notification = ServiceManager.getInstance().getNotification();
                if(notification != null){
                    // Trip fields are copied into the notification before its texts are shown.
                    notification.setTexts(tripInfo.tripId, tripInfo.status, tripInfo.comment, tripInfo.startAddress, tripInfo.endAddress);
                    descriptionView.setText(notification.getFirstText());
                    conditionView.setText(notification.getSecondText());
                    promoCodeView.setText(notification.getLink());
                }
                break;
            case 65:
                // The message data is shown, then stored as the notification's action, and then
                // the screen closes.
                onInfo((String) message.body);

                notification = ServiceManager.getInstance().getNotification();
                if(notification != null) {
                    notification.setAction((String) message.body);
                }
                finish();
                break;
            case 60:
                PermissionResult permissionResult = (PermissionResult) message;
                if(permissionResult.requestCode == pendingRequestId){
                    boolean granted = false;
                    // Access counts as granted only when there is at least one result and every
                    // result is PERMISSION_GRANTED. A null or empty array counts as denied.
                    if(permissionResult.grantResults != null && permissionResult.grantResults.length > 0) {
                        granted = true;
                        for(int i = 0; i < permissionResult.grantResults.length; i++){
                            if(permissionResult.grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }
                    if(granted) {
                        // When granted, this opens ActivityContactSelector with request code 1.
                        openContactSelector();
                    } else {
                        onInfo("Невозможно отправить SMS - нет доступа");
                    }
                }
                // The base class still receives type 60, whether or not the request code matched.
                super.handleCommand(message);
                break;
            default:
                super.handleCommand(message);
        }
    }

    private void openContactSelector(){
        Intent i = new Intent(this, ActivityContactSelector.class);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onContentReady() {
        progressView = findViewById(R.id.initProgress);
        setViewVisibility(progressView, View.VISIBLE);

        descriptionView = (TextView) findViewById(R.id.tvDescription);
        conditionView = (TextView) findViewById(R.id.tvCondition);
        promoCodeView = (TextView) findViewById(R.id.tvPromoCode);

        View v = findViewById(R.id.btnFrends);
        if(v != null)
            v.setOnClickListener(new FriendsButtonClickListener(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_references;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.references_title);
    }

    @Override
    protected String getSubtitleText() {
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        // Item id 8000 is matched in onOptionsItemSelected.
        final MenuItem item = menu.add(Menu.NONE, 8000,
                Menu.NONE, R.string.references__friends_status);
        item.setIcon(R.drawable.ic_friends_status);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceManager.getInstance().register(handler);

        // On every resume, a notification that is not ready has its service stopped, and a ready
        // one sends its notification.
        Notification notification = ServiceManager.getInstance().getNotification();
        if(notification != null){
            if(!notification.isReady()) {
                notification.stopService();
            } else {
                notification.sendNotification();
            }
        }
    }

    @Override
    protected void onDestroy() {
        ServiceManager.getInstance().register(handler, false);
        super.onDestroy();
    }

    final void openReferralLink() {
        try {
            Notification notification = ServiceManager.getInstance().getNotification();
            // With no notification, an empty string is passed to openLink. Any exception is shown
            // to the user.
            String url = notification == null ? "" : notification.getFourthText();
            IntentUtils.openLink(this, url);
        } catch (Exception e) {
            ErrorReporter2.showError(this, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()){
            case 8000:
                try {
                    ServiceManager.getInstance().getNotification();
                    startActivity(new Intent(this, ActivityReferences_FriendsStatuses.class));
                } catch (Exception e) {
                    ErrorReporter2.showError(this, e);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
