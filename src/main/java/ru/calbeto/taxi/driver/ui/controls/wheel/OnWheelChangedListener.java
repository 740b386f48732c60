/*
 * Called after currentItem is set and the rows are rebuilt, with the old and new index.
 */
package ru.calbeto.taxi.driver.ui.controls.wheel;

/**
 * Told when the wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
