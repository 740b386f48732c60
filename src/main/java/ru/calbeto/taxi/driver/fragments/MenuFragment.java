/*
 * Shows the commands from a MenuCallback as a paged grid of 3 rows by 3 columns, with left and
 * right arrows that page through it. onCreateView inflates the layout and binds the views, which
 * builds a GridAdapter over the callback's items and wires item clicks and the arrow listeners.
 * Those listeners reach into adapter, menuGrid and updateButtons directly, so these members are
 * shared state. requestLayout recomputes the page size and resizes the grid in place.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.adapters.GridAdapter;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

public class MenuFragment extends BaseFragment {

    GridCellsView menuGrid;
    ImageButton leftButton;
    ImageButton rightButton;
    LinearLayout scrollButtons;
    GridCellsView grid;
    /**
     * Must be set before the view is created: setGrid reads the items from it, and onMenuItemClick
     * forwards choices to it.
     */
    MenuCallback callback;
    View rootView;
    GridAdapter adapter;
    Vector items;
    int columns;
    int rows;

    private void setGrid(GridCellsView newGrid) {
        try {
            if(newGrid != null) {
                grid = newGrid;
                if(adapter != null) {
                    adapter.clear();
                }
                if(items != null) {
                    items.clear();
                }
                // Both settings are fixed at "3", so a page holds 9 cells; a non-numeric setting
                // would make parseInt throw, and the catch below would report it.
                columns = Integer.parseInt(getColumnsSetting());
                rows = Integer.parseInt(getRowsSetting());
                newGrid.setGridSize(rows, columns);
                items = callback.getItems();
                // Called after items is replaced so the visibility test sees the new list; for
                // example, 12 items over 9 cells shows the arrows, while 9 items hides them.
                updateScrollVisibility(columns * rows);
                adapter = new GridAdapter(getActivity(), columns * rows,
                        0, R.layout.grid_item, 0,
                        R.id.id_ib_text, items, false, null);
                newGrid.setAdapter(adapter);
                updateButtons();
                newGrid.setOnItemClickListener(new MenuItemClickListener(this));
            }
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при обновлении содержимого меню", e);
        }
    }

    private String getRowsSetting() {
        return "3";
    }

    private String getColumnsSetting() {
        return "3";
    }

    protected void onMenuItemClick(Command command) {
        try {
            callback.selectItem(command);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при выборе пункта меню", e);
        }
    }

    final void updateButtons() {
        // Does nothing before the view exists or before setGrid has built the adapter.
        if(rootView != null) {
            if(adapter != null) {
                leftButton.setEnabled(adapter.hasPrevious());
                rightButton.setEnabled(adapter.hasNext());
            }
        }
    }

    private void bindViews(View root) {
        menuGrid = (GridCellsView) root.findViewById(R.id.menu_items);
        leftButton = (ImageButton) root.findViewById(R.id.menu_button_left);
        rightButton = (ImageButton) root.findViewById(R.id.menu_button_right);
        scrollButtons = (LinearLayout) root.findViewById(R.id.menu_scroll_buttons);
        // setGrid runs after the arrow buttons are found, since it calls updateButtons, which
        // enables or disables them.
        setGrid(menuGrid);
        leftButton.setOnClickListener(new LeftButtonListener(this));
        rightButton.setOnClickListener(new RightButtonListener(this));
    }

    private void updateScrollVisibility(int count) {
        if(rootView != null) {
            // The arrows are hidden when there is nothing to page: no list, an empty list, or no
            // more items than one page holds.
            if(items == null || items.size() == 0 || items.size() <= count) {
                rootView.findViewById(R.id.menu_scroll_buttons).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.menu_scroll_buttons).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorReporter.log("FragmentMenu: onCreateView()");
        rootView = inflater.inflate(R.layout.menu_v2, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void requestLayout() {
        columns = Integer.parseInt(getColumnsSetting());
        rows = Integer.parseInt(getRowsSetting());
        updateScrollVisibility(columns * rows);
        adapter.setPageSize(rows * columns);
        if(grid != null) {
            grid.resizeGrid(rows, columns, true);
        }
        updateButtons();
        super.requestLayout();
    }
}
