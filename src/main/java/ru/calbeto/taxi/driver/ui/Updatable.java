/*
 * Hands a whole batch of row changes to a list view in one call.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

/**
 * A list view whose rows the server changes in place: add, remove or update by key.
 */
public interface Updatable {
    void updateContent(Vector changes);
}
