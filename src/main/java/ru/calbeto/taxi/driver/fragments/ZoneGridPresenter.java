/*
 * Drives a paged grid of zone cells. The constructor reads the grid size from preferences, backs a
 * CellsAdapter with the cells vector, shows a progress bar and asks the host to refresh, then
 * registers a RegionRefreshTask with TaskScheduler. handleEvent rebuilds cells from choice group
 * 75, retitles them from group 1, reloads zones from group 76, writes counter values for message
 * 40 and scrolls for message 41. Clicking a cell passes its id to the host, and the pager buttons
 * and container follow the adapter's paging state.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Vector;

import ru.calbeto.monitor.Stoppable;
import ru.calbeto.monitor.TaskScheduler;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.RouteData;
import ru.calbeto.taxi.driver.data.ChoiceGroup;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.stats.EventCounters;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.protocol.model.ZoneCounter;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.adapters.CellsAdapter;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

public class ZoneGridPresenter
  implements Stoppable
{
  Activity activity;
  /**
   * The adapter is built over this same vector, so after setupGrid it is changed in place with
   * clear and add rather than replaced.
   */
  Vector<Command> cells;
  int columns = 3;
  LinearLayout container;
  Vector<Command> zones;
  protected SharedPreferences prefs;
  ProgressBar progressBar;
  /**
   * This starting value is overwritten from preferences, whose default is "3", before the grid is
   * sized.
   */
  int rows = 4;
  Vector selectedCells = new Vector();
  CellsAdapter adapter;
  /**
   * True from setupGrid until choice group 75 arrives.
   */
  boolean loading = false;
  RegionRefreshTask listener;
  GridCellsView gridView;
  ZoneGridHost zoneSource;
  boolean ready = false;
  View prevButton;
  View nextButton;

  public ZoneGridPresenter( Activity activity, ProgressBar progressBar, GridCellsView gridView, LinearLayout container,  View prevButton,  View nextButton, ZoneGridHost zoneSource)
  {
    this.zoneSource = zoneSource;
    this.gridView = gridView;
    this.container = container;
    this.prevButton = prevButton;
    this.nextButton = nextButton;
    this.progressBar = progressBar;
    this.activity = activity;
    this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // The prev and next buttons are dereferenced without a null check, so both must be non-null
    // here.
    initListeners();
    if (this.listener != null)
      this.listener.requestUpdate();
    // A null group leaves zones unset.
    loadZones(zoneSource.buildChoices());
    this.listener = new RegionRefreshTask(this);
    TaskScheduler.getInstance().addListener(this.listener);
  }

  /**
   * Every cell is first reset to a placeholder, then cells with a matching ZoneCounter get real
   * values. For a counter with first value 2 and second value 5, the cell shows "2, 5" when
   * neither flag is set, "2" with hideSecond alone, "5" with hideFirst alone and "" with both.
   * Unmatched cells keep "0, 0", "0", "0" or "".
   */
  private void applyCellValues(Vector counters, boolean hideSecond, boolean hideFirst)
  {
    for (int i = 0; i < this.cells.size(); i++)
    {
      Command cell = (Command)this.cells.elementAt(i);
      cell.status = 0;
      if (hideSecond)
      {
        if (!hideFirst)
          cell.value = "0";
        else
          cell.value = "";
      }
      else if (hideFirst)
        cell.value = "0";
      else
        cell.value = "0, 0";
    }

    if (counters != null)
    {
      for (int j = 0; j < counters.size(); j++)
      {
        ZoneCounter counter = (ZoneCounter)counters.elementAt(j);
        int k = 0;
        // Only the first cell with the counter's zone id is updated; the break stops the search
        // there.
        while (k < this.cells.size())
        {
          Command cell = (Command)this.cells.elementAt(k);
          if (cell.id != counter.zoneId)
          {
            k++;
            continue;
          }
          if (hideSecond)
          {
            if (!hideFirst)
              cell.value = String.format("%d", counter.firstValue);
            else
              cell.value = "";
          }
          else if (hideFirst)
            cell.value = String.format("%d", counter.secondValue);
          else
            cell.value = String.format("%d, %d", counter.firstValue, counter.secondValue);
          cell.status = counter.status;
          break;
        }
      }
    }
    this.gridView.refreshCells();
    this.adapter.refresh();
  }

  private void loadZones(ChoiceGroup group)
  {
    if (group != null)
    {
      this.zones = new Vector();
      for (CommandResult result : (Vector<CommandResult>)group.results)
      {
        // A key that does not parse as an int throws NumberFormatException out of loadZones.
        this.zones.add(new Command(Integer.parseInt(result.key), result.text, result.param));
      }
    }
  }

  private void setupGrid(GridCellsView grid)
  {
    if (grid != null)
    {
      try
      {
        if (this.adapter != null)
          this.adapter.clear();
        if (this.cells != null)
          this.cells.clear();
        // Grid sizes are stored as strings; a non-numeric value throws and is reported by the
        // catch below.
        this.columns = Integer.parseInt(this.prefs.getString("grid_columns_count", "3"));
        this.rows = Integer.parseInt(this.prefs.getString("grid_rows_count", "3"));
        grid.setGridSize(this.rows, this.columns);
        this.cells = new Vector();
        this.loading = true;
        this.gridView.setEnabled(false);
        this.container.setEnabled(false);
        this.progressBar.setVisibility(View.VISIBLE);
        this.zoneSource.onRefresh();
        // The adapter's page size is rows times columns, so a 3 by 3 grid shows 9 cells per page.
        this.adapter = new CellsAdapter(this.activity, this.columns * this.rows, 0, R.layout.grid_item, 0, R.id.id_ib_text, R.id.id_grid_cell_common_text, this.cells, false, null, ServiceManager.getInstance().getCellStyle());
        grid.setAdapter(this.adapter);
        grid.setOnItemClickListener(new ZoneCellClickListener(this));
        updateViews();
      }
      catch (Exception e)
      {
        ErrorReporter2.reportError("Ошибка при обновлении содержимого стоянок", e);
      }
    }
  }

  private void initListeners()
  {
    setupGrid(this.gridView);
    this.prevButton.setOnClickListener(new PrevCellsPageListener(this));
    this.nextButton.setOnClickListener(new NextCellsPageListener(this));
  }

  void updateContainerVisibility()
  {
    if (this.container != null)
    {
      // The pager shows only when the cells span more than one page: with a 3 by 3 grid, 10 cells
      // show it and 9 hide it.
      if ((this.cells != null) && (this.cells.size() != 0) && (this.cells.size() > this.columns * this.rows))
        this.container.setVisibility(View.VISIBLE);
      else
        this.container.setVisibility(View.GONE);
    }
  }

  final void updateButtons()
  {
    if ((this.prevButton != null) && (this.nextButton != null) && (this.adapter != null))
    {
      // Each button is enabled and selected only when the adapter has a page in that direction.
      this.prevButton.setEnabled(this.adapter.hasPrevious());
      this.prevButton.setSelected(this.adapter.hasPrevious());
      this.nextButton.setEnabled(this.adapter.hasNext());
      this.nextButton.setSelected(this.adapter.hasNext());
    }
  }

  @Override
  public void stop()
  {
    this.ready = true;
  }

  public void refreshCells(Vector items)
  {
    if (items != null)
    {
      Vector changed = new Vector();
      int i = 0;
      // Every item must be an ActionItem. Its id is matched to a cell id, and only cells whose
      // value differs, ignoring case, are updated and passed to the adapter.
      for (ListItem item : (Vector<ListItem>)items)
      {
        for (Command cell : this.cells)
        {
          if (cell.id != Integer.parseInt(((ActionItem)item).getId()))
            continue;
          if (!cell.value.equalsIgnoreCase(((ActionItem)item).getValue()))
          {
            cell.value = ((ActionItem)item).getValue();
            changed.add(cell);
            i = 1;
          }
          break;
        }
      }
      // i is used only as a flag that at least one value changed.
      if (i != 0)
      {
        this.adapter.updateItems(changed);
        this.adapter.notifyDataSetChanged();
      }
    }
  }

  protected void onCellClick(Command cell)
  {
    try
    {
      // The cell id is passed as a string with a second argument of 0; any exception is reported
      // rather than thrown.
      this.zoneSource.selectZone("" + cell.id, 0);
      return;
    }
    catch (Exception e)
    {
      ErrorReporter2.reportError("Ошибка при выборе района", e);
    }
  }

  public boolean handleEvent( Message2 message)
  {
    switch (message.type)
    {
    case 19:
    {
      ChoiceGroup group = (ChoiceGroup)message.body;
      if (group != null)
      {
        if (group.id == 75)
        {
          // The reply to the refresh started in setupGrid re-enables the grid and hides the
          // progress bar. The cells are then rebuilt, each titled from the EventCounters name for
          // its key, or "" when none is found.
          this.loading = false;
          this.gridView.setEnabled(true);
          this.container.setEnabled(true);
          this.progressBar.setVisibility(View.INVISIBLE);
          this.cells.clear();
          for (CommandResult counter : (Vector<CommandResult>)group.results)
          {
            CommandResult name = EventCounters.getInstance().find(1, counter.key);
            // trend: 2 - grew, 1 - dropped, 0 - unchanged
            this.cells.add(new Command(Integer.parseInt(counter.key), 0, name == null ? "" : name.text, counter.valueText, counter.param > counter.previousCount ? 2 : counter.param < counter.previousCount ? 1 : 0));
          }
          this.adapter.notifyDataSetChanged();
          this.adapter.notifyDataSetInvalidated();
          this.gridView.refreshCells();
          updateViews();
          this.gridView.requestLayout();//强制刷新显示
          break;
        }
        if (group.id == 1)
        {
          Vector renamed = new Vector();
          boolean found = false;
          if ((this.cells != null) && (this.cells.size() > 0))
          {
            for (Command cell : this.cells)
            {
              // Only cells that have a name in this group are retitled and sent to the adapter.
              CommandResult name = EventCounters.getInstance().find(group.id, "" + cell.id);
              if (name != null)
              {
                cell.title = name.text;
                renamed.add(cell);
                found = true;
              }
            }
          }
          if (found)
          {
            this.adapter.updateItems(renamed);
            this.adapter.notifyDataSetChanged();
          }
          break;
        }
        if (group.id == 76)
          loadZones(group);
      }
      break;
    }
    case 40:
    {
      RouteData route = (RouteData)message.body;
      // route.loaded is passed as hideSecond and route.hasRoute as hideFirst, and routePoints must
      // hold ZoneCounter items.
      applyCellValues(route.routePoints, route.loaded, route.hasRoute);
      break;
    }
    case 41:
      // The body must be an Integer, which is passed straight to the adapter's scrollTo.
      this.adapter.scrollTo(((Integer)message.body).intValue());
      this.gridView.refreshCells();
      break;
    default:
      break;
    }
    // Always returns false, so the caller never treats the message as consumed.
    return false;
  }

  /**
   * Only the page size and grid shape are changed; the existing cells and adapter are kept.
   */
  protected void reloadSettings()
  {
    this.columns = Integer.parseInt(this.prefs.getString("grid_columns_count", "3"));
    this.rows = Integer.parseInt(this.prefs.getString("grid_rows_count", "3"));
    if (this.adapter != null)
      this.adapter.setPageSize(this.rows * this.columns);
    updateViews();
    if (this.gridView != null)
      this.gridView.resizeGrid(this.rows, this.columns, true);
  }

  void updateViews()
  {
    updateContainerVisibility();
    updateButtons();
  }

  public void notifyListener()
  {
    if (this.listener != null)
      this.listener.requestUpdate();
  }
}
