/*
 * Touch goes through a GestureDetector that turns flings and taps into scroll, and scroll into
 * setCurrentItem. That method wraps or clamps the index, rebuilds the three visible rows and then
 * tells the listeners. The only state is the adapter and currentItem, and every change rebuilds
 * the children from scratch.
 */
package ru.calbeto.taxi.driver.ui.controls.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.controls.wheel.adapters.WheelItemAdapter;

/**
 * A picker that shows the adapter's current item between its neighbours; a vertical fling or a
 * tap above or below the middle moves one item (around the ends when the adapter is cyclic).
 */
public abstract class AbstractWheel extends LinearLayout {
    protected WheelItemAdapter adapter;
    protected int currentItem;
    protected final Vector<OnWheelChangedListener> changeListeners = new Vector<OnWheelChangedListener>();
    final GestureDetector gestures;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Consuming the down event makes this view receive the rest of the gesture;
                // without it no fling or tap would be detected.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Upward flings (negative velocity) go to the next item and downward flings to the
                // previous, always one step whatever the speed.
                scroll(vy < 0 ? 1 : -1);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Splits the height into thirds: at 300 px a tap at y 50 goes back one, at 250
                // forward one, and at 150 stays put.
                scroll(e.getY() < getHeight() / 3f ? -1 : e.getY() > getHeight() * 2 / 3f ? 1 : 0);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setViewAdapter(WheelItemAdapter adapter) {
        this.adapter = adapter;
        int old = currentItem;
        // A new adapter always starts at item 0; listeners hear of it only when the old index was
        // not already 0.
        currentItem = 0;
        rebuild();
        if (old != currentItem)
            notifyChanged(old, currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0)
            return;
        // With 5 items, cyclic turns -1 into 4 and 7 into 2; otherwise they clamp to 0 and 4. An
        // unchanged index neither rebuilds nor notifies.
        if (adapter.isCyclic())
            index = ((index % count) + count) % count;
        else
            index = Math.max(0, Math.min(count - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            notifyChanged(old, index);
        }
    }

    public void addChangeListener(OnWheelChangedListener listener) {
        changeListeners.add(listener);
    }

    protected void scroll(int items) {
        if (items != 0)
            setCurrentItem(currentItem + items);
    }

    protected void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener l : changeListeners)
            l.onChanged(this, oldValue, newValue);
    }

    /**
     * Shows the current item with one neighbour above and below.
     */
    protected void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = currentItem - 1; i <= currentItem + 1; i++) {
            // With a cyclic adapter of one or two items, a wrapped neighbour would repeat a shown
            // item, so it stays blank: two items at current 0 show blank, item 0, item 1.
            // Out-of-range rows and null views also become blank spacers, each a third of the
            // height.
            int index = adapter != null && adapter.isCyclic() && count > 0 ? ((i % count) + count) % count : i;
            View v = index >= 0 && index < count && (count > 2 || i == index) ? adapter.getItem(index, this) : null;
            if (v == null)
                v = new View(getContext());
            v.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }
}
