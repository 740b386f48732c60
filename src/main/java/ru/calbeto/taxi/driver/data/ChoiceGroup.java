/*
 * Mutable holder that pairs a list id with an untyped Vector of rows; callers cast the elements
 * themselves.
 */
package ru.calbeto.taxi.driver.data;

import java.util.Vector;

/**
 * A server list reply (event 19): the list id (75 cells, 1 names, 76 zones, or a command id) and
 * its rows, each a CommandResult.
 */
public class ChoiceGroup {
    public int id;
    public Vector results;

    public ChoiceGroup(int id, Vector results) {
        this.id = id;
        this.results = results;
    }
}
