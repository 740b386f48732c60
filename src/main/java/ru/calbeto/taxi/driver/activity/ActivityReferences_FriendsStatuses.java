package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.ListView;

import ru.calbeto.monitor.message.FriendsList;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.task.Notification;

/**
 * Lists friend statuses that arrive from the service as message type 63.
 */
public class ActivityReferences_FriendsStatuses extends ActivityBase {
    ListView listView;
    View progressView;
    FriendsStatusesAdapter statusesAdapter;

    @Override
    protected void handleCommand(Message2 message) {
        switch (message.type){
            case 63:
                FriendsList friendsList = (FriendsList)message;
                setViewVisibility(progressView, View.GONE);
                // The adapter's friends are replaced and then redrawn. The progress view is hidden
                // first.
                statusesAdapter.setFriends(friendsList.getFriends());
                statusesAdapter.notifyDataSetChanged();
                break;
            default:
                super.handleCommand(message);
        }
    }

    @Override
    protected void onContentReady() {
        progressView = findViewById(R.id.initProgress);
        listView = (ListView)findViewById(R.id.list);
        statusesAdapter = new FriendsStatusesAdapter(this);
        listView.setAdapter(statusesAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_references__friends_statuses;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.references__friends_status_title);
    }

    @Override
    protected String getSubtitleText() {
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered before startService, so the handler is already in place when replies come in.
        ServiceManager.getInstance().register(handler);

        // The service is started again on every resume. Without a notification, the error is shown
        // and the screen closes at once.
        Notification notification = ServiceManager.getInstance().getNotification();
        if(notification != null) {
            notification.startService();
        } else {
            postInfo(getString(R.string.references__friends_status__error));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ServiceManager.getInstance().register(handler, false);
        super.onDestroy();
    }
}
