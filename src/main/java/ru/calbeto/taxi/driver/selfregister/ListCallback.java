/*
 * Callback that receives a loaded list of items as a Vector.
 */
package ru.calbeto.taxi.driver.selfregister;

import java.util.Vector;

public interface ListCallback {
    void onListLoaded(Vector items);
}
