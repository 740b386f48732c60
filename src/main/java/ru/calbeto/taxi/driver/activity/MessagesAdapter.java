/*
 * List adapter that shows service-desk messages as title and text rows. New batches are merged in
 * by addMessages, which drops entries whose non-zero id is already listed. It then puts the rest
 * at the top and refreshes the list only when something was added.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.app.ServiceDeskMessage;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

class MessagesAdapter extends BaseAdapter {
    final SeviceDeskMessagesActivity activity;
    /**
     * Raw Vector of ServiceDeskMessage in display order; reads cast each element.
     */
    Vector messages = new Vector();
    Context context;

    public MessagesAdapter(SeviceDeskMessagesActivity activity, Context context, Vector messages) {
        super();

        this.activity = activity;
        // A null argument leaves the adapter empty; otherwise the elements are copied into this
        // adapter's own Vector, so later adds to or removals from the caller's vector are not
        // seen.
        if (messages != null) {
            this.messages.addAll(messages);
        }
        this.context = context;
    }

    // Skips messages already in the list (by non-zero id); new ones go to the top
    public void addMessages(Vector<ServiceDeskMessage> messages) {
        // Works on a copy, so the removals below do not change the caller's vector.
        Vector<ServiceDeskMessage> cp = new Vector<>();
        cp.addAll(messages);
        // Walks backwards so removeElementAt(i) cannot shift items not yet checked. Incoming items
        // are compared only with the current list, not with each other. Example: list ids 5,6 and
        // batch 6,7,0 leave 7,0, giving 7,0,5,6.
        for (int i = cp.size() - 1; i >= 0; i--) {
            ServiceDeskMessage add = cp.elementAt(i);
            for (int j = 0; j < this.messages.size(); j++) {
                ServiceDeskMessage present = (ServiceDeskMessage) this.messages.elementAt(j);
                if (add.id == present.id && add.id != 0) {
                    cp.removeElementAt(i);
                    break;
                }
            }
        }
        // Skips notifyDataSetChanged when every incoming message was a duplicate.
        if (cp.size() > 0) {
            this.messages.addAll(0, cp);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Messages with id 0 all report the same item id.
        return ((ServiceDeskMessage) messages.elementAt(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rv = convertView;
        // Reuses a recycled row when given; attachToRoot is false because the list view adds the
        // row itself.
        if (rv == null) {
            rv = LayoutInflater.from(context).inflate(
                    R.layout.list_item__message, parent, false);
        }
        ServiceDeskMessage msg = (ServiceDeskMessage) this.getItem(position);

        TextView title = (TextView) rv.findViewById(R.id.title);
        title.setText(msg.title);

        TextView content = (TextView) rv.findViewById(R.id.content);
        content.setText(msg.text);

        return rv;
    }
}
