/*
 * Holds one server-described screen as public fields that the engine writes directly and the UI
 * reads through getters. Most getters return the live vectors rather than copies, so callers share
 * state with the screen. Commands are the inherited items plus extraCommands. The selection is
 * taken from the checked SimpleListItem rows. applyUpdates edits items in place and sets changed,
 * which notifyChanged also sets.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.utils.geo.GeoPoint;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * A server-driven screen with commands and list content. The engine fills the fields from the
 * server's packets; fragments and ActivityCustomizing read them through the methods.
 * screenType is the operation id sent back with commands (list subtypes such as 22, 23, 34, and
 * 14 for "I am here"). The first and second lists are requested when the screen opens; their
 * replies become commands (addCommand).
 */
public class AppView extends ScreenState {
    public boolean blocked;
    public int screenType;
    public boolean fixed;
    public boolean sticky;
    public boolean listMode;
    public int defaultCommand;
    public Hashtable commandTitles = new Hashtable();
    /** Commands sent by the second list; shown on the extra buttons. */
    public Vector extraCommands = new Vector();
    /** Commands offered for a tapped row. */
    public Vector itemCommands = new Vector();
    /** Command ids after which the screen closes. */
    public Vector finishCommands = new Vector();
    /** Command ids the screen consumes itself. */
    public Vector ownCommands = new Vector();
    public Vector tabs = new Vector();
    public short firstListId;
    public int firstListParam;
    public short secondListId;
    public int secondListParam;
    public Vector items = new Vector();
    public Vector simpleItems;
    public Vector updates;
    public int updateOptions;
    /**
     * -1 means no row is selected.
     */
    public int selectedIndex = -1;
    public GeoPoint[] points;
    public String mapSettings;
    public Vector options;
    public ListOption quickDestination;
    public int quickDestinationPosition;
    public ListItem pendingItem;
    public Vector pendingChoices;
    public boolean changed;

    public AppView() {
    }

    public AppView(long id, int viewId, int type, String title) {
        super(id, viewId, type, title);
    }

    public Vector getCommands(Context context) {
        Vector result = getItems(context);
        // The extra commands follow the main ones, in the order they were added.
        result.addAll(extraCommands);
        return result;
    }

    public Vector getTabs(Context context) {
        return tabs;
    }

    public Vector getItemCommands(Context context, ListItem item) {
        // A new vector on each call, so callers can change it without touching itemCommands; the
        // Command objects themselves are shared.
        return new Vector(itemCommands);
    }

    /**
     * Adds a command from a list reply: first to the main commands, otherwise to the extra ones.
     */
    public void addCommand(boolean first, int id, String title, int param) {
        (first ? commands : extraCommands).add(new Command(id, param, title, 0));
    }

    public boolean hasExtraCommands() {
        return !extraCommands.isEmpty();
    }

    public int getDefaultCommand() {
        return defaultCommand;
    }

    public Hashtable getCommandTitles() {
        return commandTitles;
    }

    public short getFirstListId() {
        return firstListId;
    }

    public int getFirstListParam() {
        return firstListParam;
    }

    public short getSecondListId() {
        return secondListId;
    }

    public int getSecondListParam() {
        return secondListParam;
    }

    public Vector getItems() {
        return items;
    }

    public Vector getListItems() {
        return items;
    }

    public boolean isListMode() {
        return listMode;
    }

    public boolean hasSelection() {
        // Builds the whole id array only to test whether it is empty, so the cost grows with the
        // number of rows.
        return getSelectedIds().length > 0;
    }

    /**
     * Ids of the checked rows.
     */
    public String[] getSelectedIds() {
        Vector ids = new Vector();
        // Only SimpleListItem rows can be checked; rows of any other kind never count as selected.
        for (Object o : items) {
            if (o instanceof SimpleListItem && ((SimpleListItem) o).checked)
                ids.add(((SimpleListItem) o).getId());
        }
        return (String[]) ids.toArray(new String[ids.size()]);
    }

    public boolean isSingleItem() {
        return items != null && items.size() == 1;
    }

    public int getScreenType() {
        return screenType;
    }

    public boolean isFixed() {
        return fixed;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean shouldFinish(int command) {
        // contains compares with equals, so a match needs the vector to hold Integer values.
        return finishCommands.contains(Integer.valueOf(command));
    }

    public boolean handlesCommand(int command) {
        return ownCommands.contains(Integer.valueOf(command));
    }

    /**
     * True when a selection closes the screen: one of its row commands is a finish command.
     */
    public boolean isFinished(Context context) {
        for (Object command : itemCommands) {
            // One finishing row command is enough; an empty itemCommands gives false.
            if (shouldFinish(((Command) command).id))
                return true;
        }
        return false;
    }

    public Vector getUpdates() {
        return updates;
    }

    public void setUpdates(Vector updates) {
        this.updates = updates;
    }

    public int getUpdateOptions() {
        return updateOptions;
    }

    /**
     * Applies row updates (OrderRecords: flags 0 add, 1 remove, 2 update; matched by name = key)
     * to items. An added or updated row replaces the row with the same key at its index order.
     */
    public void applyUpdates(Vector updates, int options) {
        // A null vector leaves both items and changed untouched.
        if (updates == null)
            return;
        for (Enumeration e = updates.elements(); e.hasMoreElements(); ) {
            OrderRecord record = (OrderRecord) e.nextElement();
            int at = -1;
            for (int i = 0; i < items.size(); i++) {
                // Keys match case-insensitively, and only the first matching row is removed. A
                // record with a null name removes nothing, so it is inserted as a new row.
                if (record.name != null && record.name.equalsIgnoreCase(((ListItem) items.get(i)).getKey())) {
                    at = i;
                    items.remove(i);
                    break;
                }
            }
            // Flag 1 ends here: its row, if one matched, was already removed above.
            if (record.flags == 1)
                continue;
            ListItem item = record.toItem();
            // pos comes before the first row with a greater order, so the new row follows any rows
            // with an equal order. Example: orders [1, 3, 5] and a new order of 3 give pos 2, just
            // before 5.
            int pos = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (((ListItem) items.get(i)).getOrder() > item.getOrder()) {
                    pos = i;
                    break;
                }
            }
            // Only flag 2 with a matched row goes back to its old index, whatever its order. Flag
            // 0 goes to pos by order, even when it replaced a row. Example: updating the row at
            // index 1 puts it back at index 1.
            items.add(at >= 0 && record.flags == 2 ? Math.min(at, items.size()) : pos, item);
        }
        // Set even when no record changed anything; this class never clears it.
        changed = true;
    }

    public Vector getSimpleItems() {
        return simpleItems;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean hasMap() {
        return points != null && points.length > 0;
    }

    public GeoPoint[] getPoints() {
        return points;
    }

    /**
     * True when (lat, lon) is within radius km of the screen's first point.
     */
    public boolean isWithinRadius(double lat, double lon, double radius) {
        // Only the first point counts; no points, or an empty first point, gives false.
        if (!hasMap() || GeoPoint.isEmpty(points[0]))
            return false;
        // The bound is inclusive: a distance equal to radius counts as within.
        return GeoUtils.distance(lat, lon, points[0].latitude, points[0].longitude) <= radius;
    }

    public Vector getOptions() {
        return options;
    }

    public ListOption getQuickDestination() {
        return quickDestination;
    }

    public int getQuickDestinationPosition() {
        return quickDestinationPosition;
    }

    /**
     * Remembers the row and the choices offered for it until the driver picks one.
     */
    public void setPendingChoice(ListItem item, Vector choices) {
        // Both are replaced together; passing nulls clears the pending choice.
        this.pendingItem = item;
        this.pendingChoices = choices;
    }

    public void notifyChanged() {
        changed = true;
    }
}
