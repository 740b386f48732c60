/*
 * Extends the paged grid with a second text per cell for the zone's order count, optionally
 * coloured. updateItems merges server changes into the cell commands in place. refresh or a page
 * move must follow, because the merge itself does not redraw.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.HeaderView;

/**
 * The area grid: one cell per zone Command, its name in textId and its order count (value) in
 * valueTextId. With a non-zero cellStyle the count is coloured by the zone's trend (status 2
 * grew: green, 1 dropped: red).
 */
public class CellsAdapter extends GridAdapter {
    int valueTextId;
    int cellStyle;

    public CellsAdapter(Activity activity, int pageSize, int page, int layoutRes, int imageId, int textId, int valueTextId, Vector cells, boolean showValue, HeaderView iconMapper, int cellStyle) {
        super(activity, pageSize, page, layoutRes, imageId, textId, cells, showValue, iconMapper);
        this.valueTextId = valueTextId;
        this.cellStyle = cellStyle;
    }

    /**
     * Copies value and status of the changed zones onto the cells with the same id.
     */
    public void updateItems(Vector changed) {
        // Every cell with a matching id is updated, duplicates included. Changes whose id has no
        // cell are ignored, and no redraw happens here.
        for (Object o : changed) {
            Command c = (Command) o;
            for (Object cell : items) {
                if (((Command) cell).id == c.id) {
                    ((Command) cell).value = c.value;
                    ((Command) cell).status = c.status;
                }
            }
        }
    }

    /**
     * Shows the page that holds item index.
     */
    public void scrollTo(int index) {
        // Example: pageSize 12 on page 0 with index 30 gives 30 / 12 = 2, so the grid moves two
        // pages forward. A pageSize of 0 or less does nothing, which avoids dividing by zero.
        if (pageSize > 0)
            movePage(index / pageSize - page);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View view, Command command) {
        super.bind(view, command);
        // A valueTextId of 0, or a layout without that view, skips the count entirely.
        TextView value = valueTextId == 0 ? null : (TextView) view.findViewById(valueTextId);
        if (value != null) {
            // Cells must show a null value as empty text, not "null".
            value.setText(command.value == null ? "" : command.value);
            // Example: status 2 shows green and status 1 red; any other status shows white. With
            // cellStyle 0 the colour is never set.
            if (cellStyle != 0)
                value.setTextColor(command.status == 2 ? Color.GREEN : command.status == 1 ? Color.RED : Color.WHITE);
        }
    }
}
