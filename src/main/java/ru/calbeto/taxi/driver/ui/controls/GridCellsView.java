/*
 * A GridView sized by rows and columns, where only the column count reaches the GridView;
 * resizeGrid can also rebuild the cells at once through refreshCells.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of command cells with a fixed number of rows and columns; each page of its adapter
 * fills it exactly.
 */
public class GridCellsView extends GridView {
    int rows = 1;
    int columns = 1;

    public GridCellsView(Context context) {
        super(context);
    }

    public GridCellsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        setNumColumns(columns);
    }

    /**
     * Sets a new size; with redraw the cells are rebuilt at once.
     */
    public void resizeGrid(int rows, int columns, boolean redraw) {
        setGridSize(rows, columns);
        if (redraw)
            refreshCells();
    }

    public void refreshCells() {
        // invalidateViews rebuilds every cell from the adapter, so it is skipped when none is set;
        // requestLayout still runs so that a new column count is measured.
        if (getAdapter() != null)
            invalidateViews();
        requestLayout();
    }
}
