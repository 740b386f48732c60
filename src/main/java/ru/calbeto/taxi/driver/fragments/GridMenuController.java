/*
 * Fills a paged grid of menu commands and keeps its page buttons in step. The constructor stores
 * the views and callback, then populates the grid. Populating reads the grid size, asks the
 * MenuCallback for items and builds a GridAdapter whose page holds rows times columns cells. The
 * page bar is hidden when all items fit on one page. The previous and next buttons follow the
 * adapter's paging state. refresh rebuilds everything, while onSettingsChanged only resizes the
 * existing adapter and grid.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.HeaderView;
import ru.calbeto.taxi.driver.ui.adapters.GridAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

public class GridMenuController {
	/**
	 * Сетка с пунктами меню
	 */
	GridCellsView gridView;
	/**
	 * Размещение кнопок переключения страниц меню
	 */
	LinearLayout pageBar;
	View prevButton;
	View nextButton;
	Vector items;
	GridAdapter adapter;
	/**
	 * Defaults of 3 columns by 4 rows hold until populate or onSettingsChanged reads the setting
	 * getters.
	 */
	int columns = 3;
	int rows = 4;
	Activity activity;
	int offset;
	protected SharedPreferences preferences;
	MenuCallback source;
	HeaderView loader;

	public GridMenuController(Activity activity, GridCellsView gridCellGrid,
			int offset, LinearLayout pageBar, View prevPageButton,
			View nextPageButton, MenuCallback source, HeaderView loader) {
		this.offset = offset;
		this.gridView = gridCellGrid;
		this.pageBar = pageBar;
		this.prevButton = prevPageButton;
		this.nextButton = nextPageButton;
		this.source = source;
		this.activity = activity;
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		this.loader = loader;
		setupListeners();
	}

	/**
	 * A null grid skips all work. Any exception inside, including a parse failure, is reported,
	 * and the menu stays as far as it got.
	 */
	private void populate(GridCellsView grid) {
		if (grid != null) {
			try {
				if (adapter != null) {
					adapter.clear();
				}
				if (items != null) {
					// This clears the old Vector object itself, so anything else still holding
					// that list sees it emptied.
					items.clear();
				}
				this.columns = Integer.parseInt(this.getColumnsSetting());
				this.rows = Integer.parseInt(this.getRowsSetting());
				grid.setGridSize(rows, columns);
				items = source.getItems();
				// Runs after items, rows and columns are set, because it compares items.size()
				// with columns * rows.
				updatePageBar();
				// The page size is columns * rows. For example, 3 columns by 2 rows in landscape
				// gives 6 cells per page.
				adapter = new GridAdapter(activity, columns * rows, 0, offset,
						R.id.id_ib_image, R.id.id_ib_text, items, false,
						loader);
				grid.setAdapter(adapter);
				updateButtons();
				grid.setOnItemClickListener(new GridMenuClickListener(this));
			} catch (Exception e) {
				ErrorReporter2
						.reportError(
								"Ошибка при обновлении содержимого меню", e);
			}
		}
	}

	/**
	 * The grid is filled before the page listeners are attached. prevButton and nextButton must be
	 * non-null here, although updateButtons checks them.
	 */
	private void setupListeners() {
		// Заполняем объект таблицы позициями меню
		this.populate(gridView);
		prevButton.setOnClickListener(new PrevMenuPageListener(this));
		nextButton.setOnClickListener(new NextMenuPageListener(this));
	}

	private String getRowsSetting() {
		String value;
		String orientation = activity.getString(R.string.orientation);
		// Landscape gives 2 rows and anything else gives 3. The value is a string because callers
		// parse it.
		if (orientation.equalsIgnoreCase("land")) {
			value = "2";
		} else {
			value = "3";
		}
		return value;
	}

	private String getColumnsSetting() {
		String value;
		// The column count is fixed at 3 whatever the orientation.
		value = "3";
		return value;
	}

	private void updatePageBar() {
		if (pageBar != null) {
			// Hidden when the list is missing, empty or fits on one page. For example, 6 items on
			// a 3 by 2 grid hides the bar, while 7 items shows it.
			if (items == null || items.size() == 0
					|| items.size() <= columns * rows) {
				// Кнопки перелистывания не нужны - скрываем панель
				pageBar.setVisibility(View.GONE);
			} else {
				pageBar.setVisibility(View.VISIBLE);
			}
		}
	}

	final void updateButtons() {
		// Skipped until populate has created an adapter. Both the enabled and selected states
		// follow the adapter's paging.
		if (prevButton != null && nextButton != null && adapter != null) {
			prevButton.setEnabled(adapter.hasPrevious());
			prevButton.setSelected(adapter.hasPrevious());
			nextButton.setEnabled(adapter.hasNext());
			nextButton.setSelected(adapter.hasNext());
		}
	}

	public void refresh() {
		// On success, populate already updates the page bar and buttons. These calls still run if
		// populate failed partway.
		populate(gridView);
		updatePageBar();
		updateButtons();
	}

	protected void select(Command item) {
		if (item != null) {
			try {
				source.selectItem(item);
			} catch (Exception e) {
				ErrorReporter2.reportError("Ошибка при выборе пункта меню", e);
			}
		}
	}

	public void onSettingsChanged() {
		// Keeps the existing adapter and items and changes only the page size and grid shape.
		// Parse errors are not caught here.
		this.columns = Integer.parseInt(this.getColumnsSetting());
		this.rows = Integer.parseInt(this.getRowsSetting());
		updatePageBar();
		if (adapter != null) {
			adapter.setPageSize(rows * columns);
		}
		if (gridView != null) {
			gridView.resizeGrid(rows, columns, true);
		}
		updateButtons();
	}
}
