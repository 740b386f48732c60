/*
 * Consumes only ACTION_UP touch events on a selector row, so the row's own touch handling never
 * sees them; the adapter is only stored.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.MotionEvent;
import android.view.View;

class SelectorTouchListener implements View.OnTouchListener {
    final InputItemAdapter adapter;

    SelectorTouchListener(InputItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP;
    }
}
