/*
 * Shows one page of a shared Vector of ListItems at a time, with page and pageSize turning a row
 * position into an index through pageOffset. Each item caches its own view in ListItem.view.
 * getView builds that view once, asking the CommandListener to mark a HeaderListItem pending or to
 * resolve an ActionItem's result, and shows a progress spinner until the result exists. movePage
 * and setPageSize change which items are visible or drop the cached views, then notify the list so
 * the rows are redrawn.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.CommandListener;
import ru.calbeto.taxi.driver.ui.HeaderListItem;
import ru.calbeto.taxi.driver.ui.ListItem;

public class PagedListAdapter extends ArrayAdapter {
    int pageSize;
    int page;
    View emptyView;
    View loadingView;
    AbsListView.LayoutParams itemLayoutParams;
    Activity activity;
    Vector items;
    CommandListener dataSource;
    int itemLayoutRes;
    int titleId;
    int subtitleId;
    LayoutInflater inflater;

    public PagedListAdapter(Activity activity, CommandListener dataSource, int pageSize, int page, int itemLayoutRes, int titleId, int subtitleId, Vector items) {
        super(activity, itemLayoutRes, items);
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.dataSource = dataSource;
        this.page = page;
        this.pageSize = pageSize;
        this.items = items;
        this.itemLayoutRes = itemLayoutRes;
        this.titleId = titleId;
        this.subtitleId = subtitleId;
        // One shared ViewStub is returned for every row past the end of items.
        this.emptyView = new ViewStub(this.activity);
        this.loadingView = this.inflater.inflate(R.layout.indeterminated_progress_item, null);
    }

    /**
     * Index of the first item on the current page; for example page 2 with pageSize 10 starts at
     * item 20.
     */
    int pageOffset() {
        return this.page * this.pageSize;
    }

    /**
     * position is relative to the current page. Returns null past the end of items.
     */
    public ListItem itemAt(int position) {
        if (pageOffset() + position < items.size()) {
            return (ListItem) items.get(pageOffset() + position);
        }
        return null;
    }

    public int getPage() {
        return this.page;
    }

    // Moves by the given number of pages, clamped to the list bounds
    public void movePage(int pages) {
        // From page 0 with pageSize 10 and 25 items, movePage(5) asks for offset 50, which is past
        // the end, and clamps to page (25 - 5) / 10 = 2; with 30 items it clamps to 30 / 10 - 1 =
        // 2. At page 0 a zero or negative move changes nothing and sends no notification.
        if ((pageOffset() != 0 || pages > 0) && (pageOffset() == 0 || pageOffset() + (this.pageSize * pages) < this.items.size())) {
            if (pageOffset() != 0 && pageOffset() + (this.pageSize * pages) < 0) {
                this.page = 0;
            }
            if (pages >= 0) {
                if (pageOffset() + (this.pageSize * pages) >= this.items.size()) {
                    if (this.items.size() % this.pageSize == 0) {
                        if (this.items.size() >= this.pageSize) {
                            this.page = (this.items.size() / this.pageSize) - 1;
                        } else {
                            this.page = 0;
                        }
                    } else {
                        this.page = (this.items.size() - (this.items.size() % this.pageSize)) / this.pageSize;
                    }
                } else {
                    this.page += pages;
                }
            } else if (pageOffset() + (this.pageSize * pages) <= 0) {
                this.page = 0;
            } else {
                this.page += pages;
            }
            // Both notifications are sent once the page has been recomputed, so the list refreshes
            // and also rebuilds its rows.
            notifyDataSetChanged();
            notifyDataSetInvalidated();
        }
    }

    /**
     * A new size resets to page 0. Cached item views are always dropped so they are rebuilt. The
     * list is invalidated if any view was cached or the size changed.
     */
    public void setPageSize(int pageSize) {
        boolean pageSizeChanged = this.pageSize != pageSize;
        this.pageSize = pageSize;
        if (pageSizeChanged) {
            this.page = 0;
        }
        Iterator it = this.items.iterator();
        boolean hadViews = false;
        while (it.hasNext()) {
            ListItem listItem = (ListItem) it.next();
            if (listItem.view != null) {
                hadViews = true;
            }
            listItem.view = null;
        }
        if (hadViews || pageSizeChanged) {
            notifyDataSetInvalidated();
        }
    }

    public boolean hasPrevious() {
        return this.page > 0;
    }

    @Override
    public void clear() {
        // ArrayAdapter.clear runs only when a list was given; with null items it is skipped.
        if (this.items != null) {
            super.clear();
        }
    }

    public boolean hasNext() {
        // True only if the next page starts inside items: at page 1 with pageSize 10, 21 items
        // give true and 20 items give false.
        return this.items != null && pageOffset() + this.pageSize < this.items.size();
    }

    @Override
    public int getCount() {
        // Always pageSize rows, even on a short last page; positions past the end get emptyView
        // from getView.
        return this.pageSize;
    }

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem listItem = null;
        if (this.items != null && pageOffset() + position < this.items.size()) {
            listItem = itemAt(position);
        }
        if (listItem == null) {
            return this.emptyView;
        }
        if (this.itemLayoutParams == null) {
            this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        }
        // The view is built once per item and cached on it; convertView is never reused.
        if (listItem.view == null) {
            // The range is requested the first time this item is drawn. The cached spinner means
            // markPending is not called again until the item's view is cleared, for example by
            // setPageSize.
            if (listItem instanceof HeaderListItem) {
                this.dataSource.markPending(((HeaderListItem) listItem).getListId(), ((HeaderListItem) listItem).getParam());
                listItem.view = this.inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
                listItem.view.setLayoutParams(this.itemLayoutParams);
                return listItem.view;
            }
            if (listItem instanceof ActionItem) {
                ActionItem actionItem = (ActionItem) listItem;
                if (!actionItem.hasResult()) {
                    // If resolveOrQueue returns null, a spinner is cached as the item's view, so
                    // the item is not queried again until that view is cleared; a non-null result
                    // is stored on the item and the full row is built.
                    CommandResult result = this.dataSource.resolveOrQueue(actionItem.getListId(), actionItem.getKey(), actionItem.getFallback());
                    if (result == null) {
                        listItem.view = this.inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
                        listItem.view.setLayoutParams(this.itemLayoutParams);
                        return listItem.view;
                    }
                    actionItem.setResult(result);
                }
            }
            listItem.view = this.inflater.inflate(this.itemLayoutRes, parent, false);
            listItem.view.setLayoutParams(this.itemLayoutParams);
            // A title or subtitle id of 0 skips filling that TextView.
            if (this.titleId != 0) {
                ((TextView) listItem.view.findViewById(this.titleId)).setText(listItem.title);
            }
            if (this.subtitleId != 0) {
                ((TextView) listItem.view.findViewById(this.subtitleId)).setText(listItem.getSubtitle());
            }
        }
        return listItem.view;
    }
}
