/*
 * Holds the shared state of every server screen kind: ids, kind, title, name, a closed flag and
 * menu commands. Subclasses set type in their constructors and add their own fields. close only
 * raises the flag, and nothing shown here clears it. getItems hands out copies so the stored
 * commands cannot be changed through them.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import java.util.Vector;

/**
 * A screen the server asked the driver terminal to show. The engine builds it from the server's
 * packets and fills the fields. type is the kind of screen (1 address editor, 2 form, 4 input
 * list, 5 dialog, 6 item, 10 taxometer, 11 order, 12 pricing panel, 14 driver info).
 */
public class ScreenState {
    public long id;
    public int viewId;
    public int type;
    public String title;
    /** The screen's name, sent with event 160 when it is shown. */
    public String name;
    public boolean closed;
    /** Menu commands of the screen. */
    public Vector commands = new Vector();

    public ScreenState() {
    }

    public ScreenState(long id, int viewId, int type, String title) {
        this.id = id;
        this.viewId = viewId;
        this.type = type;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public int getViewId() {
        return viewId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * The screen's menu commands (a copy, so callers may insert into it).
     */
    public Vector getItems(Context context) {
        // The copy is shallow: the returned Vector is new, but its command objects are the stored
        // ones. context is not used here.
        return new Vector(commands);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    /**
     * The screen's name (see name).
     */
    public String getName() {
        return name;
    }
}
