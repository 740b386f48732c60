/*
 * Keeps, in one process-wide object whose methods all lock the instance, the integer counters by
 * key and the latest ChoiceGroup for each list id. put replaces an earlier list by id, find scans
 * a stored list for a row key, and createChoices returns a new row vector. Callers can therefore
 * trim or reorder their copy without changing the stored list, though the row objects are shared.
 */
package ru.calbeto.taxi.driver.stats;

import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.taxi.driver.data.ChoiceGroup;
import ru.calbeto.taxi.driver.data.CommandResult;

/**
 * The counters the server sends with its config reply and the last copy of each list it sent
 * (event 19), by list id. One instance for the process.
 */
public class EventCounters {
    /**
     * Created lazily by getInstance, whose static lock stops two threads from creating two
     * instances.
     */
    static EventCounters instance;

    /**
     * The int keys and values are autoboxed; setValue with an existing key replaces its value.
     */
    final Hashtable values = new Hashtable();
    final Hashtable lists = new Hashtable();

    public static synchronized EventCounters getInstance() {
        if (instance == null) {
            instance = new EventCounters();
        }
        return instance;
    }

    public synchronized void setValue(int key, int value) {
        values.put(key, value);
    }

    /** Keeps the list the server sent, replacing the earlier one of the same id. */
    public synchronized void put(ChoiceGroup group) {
        // A null group is ignored, so the earlier list for that id stays.
        if (group != null) {
            lists.put(group.id, group);
        }
    }

    /** The row with the key in the stored list; null when the list or the row is not there. */
    public synchronized CommandResult find(int listId, String key) {
        ChoiceGroup group = (ChoiceGroup) lists.get(listId);
        if (group == null || group.results == null || key == null) {
            return null;
        }
        for (int i = 0; i < group.results.size(); i++) {
            CommandResult result = (CommandResult) group.results.elementAt(i);
            // The match is exact and case-sensitive; if a key repeats, the first row wins.
            if (key.equals(result.key)) {
                return result;
            }
        }
        return null;
    }

    /**
     * A copy of the stored list, with at most limit rows when limit is positive; null when the
     * list has not come yet. The two flags are passed on by the caller and not used by this store.
     */
    public synchronized ChoiceGroup createChoices(int listId, int limit, boolean first, boolean second) {
        ChoiceGroup group = (ChoiceGroup) lists.get(listId);
        if (group == null) {
            return null;
        }
        // Example: with 10 stored rows, limit 3 copies all 10, then setSize(3) keeps the first
        // three. A limit of 0 or less keeps all 10. A list with null results gives an empty group
        // rather than null.
        Vector rows = group.results == null ? new Vector() : new Vector(group.results);
        if (limit > 0 && rows.size() > limit) {
            rows.setSize(limit);
        }
        return new ChoiceGroup(listId, rows);
    }
}
