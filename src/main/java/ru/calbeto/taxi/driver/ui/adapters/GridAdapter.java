/*
 * Shows a list of Commands a page at a time. getCount always reports pageSize, and getItem maps
 * each position to pageOffset plus position. Positions past the end return null, and getView hides
 * those cells. movePage and setPageSize change the page and then redraw through
 * notifyDataSetChanged. Subclasses add fields by overriding bind, which runs only for real
 * commands.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.HeaderView;

/**
 * Shows one page of Commands in a grid: pageSize cells, each inflated from layoutRes with the
 * title in textId and, when an icon mapper is given, the command's icon in imageId. Cells past
 * the end of items are empty and disabled. With showValue the command's value follows its title.
 */
public class GridAdapter extends ArrayAdapter {
    int pageSize;
    int page;
    int layoutRes;
    int imageId;
    int textId;
    boolean showValue;
    Vector items;
    HeaderView iconMapper;
    LayoutInflater inflater;

    public GridAdapter(Activity activity, int pageSize, int page, int layoutRes, int imageId, int textId, Vector items, boolean showValue, HeaderView iconMapper) {
        // A null items vector becomes an empty one, so size checks never meet null.
        super(activity, layoutRes, items == null ? new Vector() : items);
        this.pageSize = pageSize;
        this.page = page;
        this.layoutRes = layoutRes;
        this.imageId = imageId;
        this.textId = textId;
        this.items = items == null ? new Vector() : items;
        this.showValue = showValue;
        this.iconMapper = iconMapper;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * Example: page 2 with pageSize 9 starts at item 18.
     */
    int pageOffset() {
        return page * pageSize;
    }

    public int getPage() {
        return page;
    }

    public boolean hasPrevious() {
        return page > 0;
    }

    public boolean hasNext() {
        // Example: with 20 items and pageSize 9, page 1 has more (9 + 9 = 18 < 20), while page 2
        // does not (27 >= 20).
        return pageOffset() + pageSize < items.size();
    }

    /**
     * Moves by n pages, kept within the first and the last page.
     */
    public void movePage(int n) {
        // The last page index; for example 20 items with pageSize 9 give (20 - 1) / 9 = 2. With no
        // items or no page size it is 0.
        int last = pageSize <= 0 || items.isEmpty() ? 0 : (items.size() - 1) / pageSize;
        int target = Math.max(0, Math.min(last, page + n));
        // Redraws only when the clamped page actually changed.
        if (target != page) {
            page = target;
            notifyDataSetChanged();
        }
    }

    /**
     * A new size goes back to the first page.
     */
    public void setPageSize(int pageSize) {
        // The page resets only on a real size change, but the grid is redrawn either way.
        if (this.pageSize != pageSize)
            page = 0;
        this.pageSize = pageSize;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Always a full page of cells, so the last page ends in blank cells rather than shrinking.
        return pageSize;
    }

    @Override
    public Object getItem(int position) {
        int i = pageOffset() + position;
        // Null past the end of items marks a blank cell.
        return i < items.size() ? items.get(i) : null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Blank cells cannot be clicked.
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when one is given and inflates only otherwise.
        View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
        Command command = (Command) getItem(position);
        // INVISIBLE rather than GONE keeps the empty cell's space, so the grid keeps its shape.
        view.setVisibility(command == null ? View.INVISIBLE : View.VISIBLE);
        if (command != null)
            bind(view, command);
        return view;
    }

    protected void bind(View view, Command command) {
        if (textId != 0) {
            TextView text = (TextView) view.findViewById(textId);
            // Example: title "Center" with value "5" and showValue on shows "Center" and "5" on
            // two lines; a null value shows the title only.
            if (text != null)
                text.setText(showValue && command.value != null ? command.title + "\n" + command.value : command.title);
        }
        // An icon is set only when both an image view id and an icon mapper were given.
        if (imageId != 0 && iconMapper != null) {
            View image = view.findViewById(imageId);
            if (image instanceof ImageView)
                ((ImageView) image).setImageResource(iconMapper.iconFor(command));
        }
    }
}
