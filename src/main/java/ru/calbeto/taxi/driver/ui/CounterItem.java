/*
 * Counts either elapsed time or a server-set number for one row. Time is kept as startTime, so the
 * current value is always now minus startTime. The constructor and setValue both set startTime, so
 * the timer resumes from the given value. A periodic caller runs update and redraws the row only
 * when it returns true.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * A counter shown as a list row: a title and a running value. In count mode 1 the value is the
 * time since start, advanced by update() while the counter is active; otherwise value is set by
 * the server. state: 0 shown, 1 active, 3 hidden. type tells counters of different fares apart.
 */
public class CounterItem {
    int type;
    int countMode;
    byte state;
    CharSequence title;
    long startTime;
    long value;

    public CounterItem(int type, int countMode, byte state, CharSequence title, long value) {
        this.type = type;
        this.countMode = countMode;
        this.state = state;
        this.title = title;
        this.value = value;
        // Back-dates the start so elapsed time begins at value. Example: value 5000 gives
        // startTime = now - 5000, and an update one second later yields about 6000.
        this.startTime = System.currentTimeMillis() - value;
    }

    public int getType() {
        return type;
    }

    public int getCountMode() {
        return countMode;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setValue(long value) {
        this.value = value;
        this.startTime = System.currentTimeMillis() - value;
    }

    /**
     * Advances a timer counter (mode 1) that is active; returns true when the shown value changed.
     */
    public boolean update(Context context) {
        if (countMode != 1 || state != 1)
            return false;
        long now = System.currentTimeMillis() - startTime;
        // Compares whole seconds only. Example: value 5400 and now 5900 are both in second 5, so
        // this returns false, yet value is still moved to 5900.
        boolean changed = now / 1000 != value / 1000;
        value = now;
        return changed;
    }

    /**
     * The text shown: a duration for timer counters, the number otherwise.
     */
    public String getValue(Context context) {
        // Mode 1 formats milliseconds through StringUtils.formatDuration. Any other mode prints
        // the raw number in decimal.
        if (countMode == 1)
            return StringUtils.formatDuration(context, value, true);
        return String.valueOf(value);
    }
}
