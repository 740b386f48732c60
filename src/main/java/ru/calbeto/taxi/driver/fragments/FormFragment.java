/*
 * Shows a form's menu items as a paged grid of cells whose size comes from the grid_rows_count and
 * grid_columns_count preferences. onCreateView inflates the layout, and bindViews wires the grid,
 * the two paging buttons and the command bar. setupGrid then loads the items into a
 * PagedListAdapter whose page holds rows times columns cells. The listener classes share the
 * adapter and gridView fields with the fragment: paging moves the adapter and then refreshes the
 * buttons and cells, and a tapped cell goes to selectItem. requestLayout and onChoicesUpdated keep
 * page size, paging buttons and cells in step after preference or choice changes.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.FormView;
import ru.calbeto.taxi.driver.ui.HeaderListItem;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.adapters.PagedListAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

public class FormFragment extends AbstractCommandScreen {
    DriverController controller;
    PagedListAdapter adapter;
    GridCellsView gridView;
    View leftButton;
    View rightButton;
    LinearLayout scrollButtons;
    View rootView;
    /**
     * Defaults used only until preferences are read; setupGrid and requestLayout overwrite both,
     * and the preference default for each is 3.
     */
    int columnsCount = 3;
    int rowsCount = 4;
    Vector pendingItems = new Vector<>();

    public FormFragment(FormView form,
                        Notifier parent,
                        DriverController driverController,
                        ScreenCommandListener commandListener,
                        ActivityListener activityListener) {
        super(form, parent, commandListener, activityListener);
        // Stores the driver controller, which the base constructor does not receive.
        initialize(form, driverController, commandListener, activityListener);
    }

    @Override
    protected void bindViews(View view) {
        gridView = (GridCellsView) view.findViewById(R.id.cg_lv_content);
        leftButton = view.findViewById(R.id.menu_button_left);
        rightButton = view.findViewById(R.id.menu_button_right);
        scrollButtons = (LinearLayout) view.findViewById(R.id.cg_menu_scroll_buttons);
        // Runs after onCreateView has set rootView, so the scroll-button and nav-button updates
        // inside it take effect.
        setupGrid(gridView);
        leftButton.setOnClickListener(new PreviousPageClickListener(this));
        rightButton.setOnClickListener(new NextPageClickListener(this));
        // Assigned before the base bindViews call, so the inherited commandBar field is already
        // set when that call runs.
        commandBar = (LinearLayout) view.findViewById(R.id.ll_buttons);

        super.bindViews(view);
    }

    @Override
    protected View findPrimaryButton(View view) {
        return view.findViewById(R.id.b_first_command);
    }

    @Override
    protected View findSecondaryButton(View view) {
        return view.findViewById(R.id.b_second_command);
    }

    private void setupGrid(GridCellsView gridView) {
        if (gridView != null) {
            try {
                // Empties any previous adapter and the inherited items list before the grid is
                // rebuilt for the current form.
                if (adapter != null)
                    adapter.clear();
                if (items != null)
                    items.clear();
                // A non-numeric preference throws NumberFormatException, which the catch below
                // reports, leaving the grid only partly set up.
                columnsCount = Integer.parseInt(prefs.getString("grid_columns_count", "3"));
                rowsCount = Integer.parseInt(prefs.getString("grid_rows_count", "3"));
                gridView.setGridSize(rowsCount, columnsCount);
                items = ((FormView) screenState).getMenuItems();
                updateScrollVisibility();

                // Page size is rows times columns: with 4 rows and 3 columns each page holds 12
                // cells, so 13 items make two pages.
                adapter = new PagedListAdapter(
                        getActivity(),
                        this,
                        rowsCount * columnsCount, 0, R.layout.grid_item, R.id.id_ib_text, 0, items);

                gridView.setAdapter(adapter);

                // Header items are registered as pending by list id and parameter, while each
                // action item gets its result from resolveOrQueue, which also receives the item's
                // fallback value.
                for (ListItem listItem : (Vector<ListItem>) items) {
                    if (listItem instanceof HeaderListItem) {
                        HeaderListItem item = (HeaderListItem) listItem;
                        markPending(item.getListId(), item.getParam());
                    } else if (listItem instanceof ActionItem) {
                        ActionItem item = (ActionItem) listItem;
                        item.setResult(resolveOrQueue(item.getListId(), item.getKey(), item.getFallback()));
                    }
                }

                // Must follow adapter creation, since updateNavButtons does nothing while adapter
                // is null.
                updateNavButtons();
                gridView.setOnItemClickListener(new GridItemClickListener(this));
            } catch (Exception exc) {
                ErrorReporter2.reportError("Ошибка при обновлении содержимого меню", exc);
            }
        }
    }

    /**
     * A tapped cell (GridItemClickListener) offers its row commands, with the cell's key as the
     * selection, as a tapped list row does.
     */
    public void selectItem(ListItem cell) {
        showChoices(cell);
    }

    // Paging buttons are shown only when the items do not fit on one page
    private void updateScrollVisibility() {
        // With a 3 by 3 grid, 9 items hide the buttons and 10 show them; nothing changes while
        // rootView is null.
        if (rootView != null)
            if (items == null || items.size() == 0 || items.size() <= columnsCount * rowsCount)
                rootView.findViewById(R.id.menu_scroll_buttons).setVisibility(View.GONE);
            else
                rootView.findViewById(R.id.menu_scroll_buttons).setVisibility(View.VISIBLE);
    }

    void updateNavButtons() {
        if (rootView != null && adapter != null) {
            // Enabled and selected states are set together, so each button's look follows whether
            // a previous or next page exists.
            leftButton.setEnabled(adapter.hasPrevious());
            rightButton.setEnabled(adapter.hasNext());
            leftButton.setSelected(adapter.hasPrevious());
            rightButton.setSelected(adapter.hasNext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ErrorReporter.log("FragmentCustomizingGrid: onCreateView()");
        // rootView is set before bindViews because the scroll and nav updates reached through
        // setupGrid check it.
        rootView = inflater.inflate(R.layout.customizing_grid,
                container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ErrorReporter.log("FragmentCustomizingGrid: onCreate()");
        super.onCreate(savedInstanceState);
    }

    public void initialize(FormView form,
                           DriverController driverController,
                           ScreenCommandListener commandListener,
                           ActivityListener activityListener) {
        super.initialize(form, commandListener, activityListener);
        controller = driverController;
    }

    @Override
    public void requestLayout() {
        // Does nothing until prefs exist; otherwise it re-reads the grid size so that a changed
        // preference resizes the page, the grid and the paging buttons.
        if (prefs != null) {
            columnsCount = Integer.parseInt(prefs.getString("grid_columns_count", "3"));
            rowsCount = Integer.parseInt(prefs.getString("grid_rows_count", "3"));
            updateScrollVisibility();
            // Relies on setupGrid having already created the adapter.
            adapter.setPageSize(rowsCount * columnsCount);
            if (gridView != null)
                gridView.resizeGrid(rowsCount, columnsCount, true);
            updateNavButtons();
            super.requestLayout();
        }
    }

    @Override
    protected void onChoicesUpdated() {
        // Redraws in order after the choices change: adapter data, then grid cells, then paging
        // buttons, and finally the base handler.
        adapter.notifyDataSetChanged();
        gridView.refreshCells();
        updateScrollVisibility();
        updateNavButtons();
        super.onChoicesUpdated();
    }

    @Override
    protected View findFirstLabel(View view) {
        return view.findViewById(R.id.btnFirstContainer);
    }

    @Override
    protected View findSecondLabel(View view) {
        return view.findViewById(R.id.btnSecondContainer);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this.adapter != null) {
            // Stores the current page number under group_offset in the saved state.
            outState.putInt("group_offset", this.adapter.getPage());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        ErrorReporter.log("FragmentCustomizingGrid: onDestroy()");
        super.onDestroy();
    }

}
