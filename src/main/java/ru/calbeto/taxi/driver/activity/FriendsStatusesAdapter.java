package ru.calbeto.taxi.driver.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.task.TaskStatus;

/**
 * The invited friends: name, when invited, and progress (done of total, or completed).
 */
class FriendsStatusesAdapter extends BaseAdapter {
    final ActivityReferences_FriendsStatuses activity;
    Vector friends = new Vector();

    FriendsStatusesAdapter(ActivityReferences_FriendsStatuses activity) {
        this.activity = activity;
    }

    void setFriends(Vector friends) {
        this.friends = friends == null ? new Vector() : friends;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(activity).inflate(R.layout.list_item__friend_status, parent, false);
        TaskStatus status = (TaskStatus) getItem(position);
        ((TextView) view.findViewById(R.id.tvFriendName)).setText(status.getName());
        ((TextView) view.findViewById(R.id.tvFriendCreated)).setText(status.getCreated() > 0
                ? DateFormat.getDateInstance().format(new Date(status.getCreated())) : "");
        ((TextView) view.findViewById(R.id.tvFriendProgress)).setText(status.isCompleted()
                ? activity.getString(R.string.references__friend_completed)
                : activity.getString(R.string.references__friend_progress, status.getDone(), status.getTotal()));
        return view;
    }
}
