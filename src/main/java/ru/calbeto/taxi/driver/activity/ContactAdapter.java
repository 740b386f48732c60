/*
 * Backs a list of contacts with a separately kept selection. setItems replaces the rows,
 * toggleSelection adds or removes one item from the selection and tells the registered
 * SelectionListener, and getView shows a check mark on each row whose item is in that selection.
 * Because the selection lives apart from the item list, replacing the items leaves earlier
 * selections in place until clearSelected is called.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

final class ContactAdapter extends BaseAdapter {

    Context context;
    private SelectionListener listener;
    private List items;
    private Vector selected;

    public ContactAdapter(Context context) {
        this.context = context;
        this.selected = new Vector();
        this.items = new Vector();
    }

    /**
     * Returns the live Vector itself, so callers see later toggles and can change the selection
     * directly.
     */
    public Vector getSelected() {
        return selected;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    /**
     * Adds the item when it is absent and removes it when it is present, so a second toggle of the
     * same object undoes the first. The listener receives the same Vector, and only after the
     * views have been refreshed.
     */
    public void toggleSelection(ContactItem item) {
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();

        if (listener != null) {
            listener.onSelectionChanged(selected);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call the listener, so anything driven by onSelectionChanged keeps showing the old
     * count.
     */
    public void clearSelected() {
        selected.removeAllElements();
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id refers to a different contact after setItems
        // changes the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The cast assumes every element passed to setItems is a ContactItem.
        ContactItem item = (ContactItem) getItem(i);
        // Inflates only when no recycled row is given. attachToRoot false leaves attaching the row
        // to the list view.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            view = inflater.inflate(R.layout.list_item__contact__with_selection, viewGroup, false);
        }
        if (selected.contains(item)) {
            view.findViewById(R.id.check).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.check).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.phone)).setText(item.getPhone());

        return view;
    }
}
