/*
 * Holds one server row. The constructors chain, so each adds to the one before. key is returned by
 * getId, getKey and getLabel alike, and extraInfo by getExtraInfo and getData. tags and location
 * are optional extras set after construction.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

import ru.calbeto.utils.geo.GeoPoint;

/**
 * A row of a server list. It is also a Command, so grid screens can run a row as a command.
 * key is the row's id on the server; text is what is shown (it may hold markup); subtitle, phone,
 * icon index, location and tags are optional. index orders the rows. view caches the row's view
 * for the paged adapters. extraInfo is the row's payload (custom layout, command data, auction).
 */
public class ListItem extends Command {
    public View view;
    public String text;
    public ExtraInfo extraInfo;
    protected String key;
    protected String subtitle;
    protected String phone;
    protected int index;
    protected int iconIndex;
    protected int cost;
    /**
     * Starts as an empty array and setTags maps null to empty, so tags is never null and getTag
     * needs no null check.
     */
    protected int[] tags = new int[0];
    protected GeoPoint location;

    public ListItem(String key, String text) {
        this.key = key;
        this.text = text;
        // title is copied once from text, so later writes to the public text field leave title
        // unchanged.
        this.title = text;
    }

    public ListItem(String key, String text, int cost) {
        this(key, text);
        this.cost = cost;
    }

    /**
     * A row with a note: the note is the subtitle, the address the text.
     */
    public ListItem(String key, String note, String text, int cost) {
        // Example: ListItem("k", "late", "Main St 1", 300) shows "Main St 1" with subtitle "late"
        // and cost 300.
        this(key, text, cost);
        this.subtitle = note;
    }

    public String getId() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * The value sent back for this row when a list command runs on it.
     */
    public String getLabel() {
        return key;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getOrder() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    /**
     * The n-th number tag of the row (minutes left in mode 1 lists), 0 when absent.
     */
    public int getTag(int n) {
        // Out-of-range indexes give 0. Example: tags {5} returns 5 for n = 0 and 0 for n = 1; a
        // negative n still throws.
        return n < tags.length ? tags[n] : 0;
    }

    public void setTags(int[] tags) {
        this.tags = tags == null ? new int[0] : tags;
    }

    /**
     * Adds delta to every positive tag; tags do not go below 0.
     */
    public void changeTag(int delta) {
        // Zero tags stay zero even for a positive delta. Example: tags {3, 0, 10} with delta -5
        // become {0, 0, 5}.
        for (int i = 0; i < tags.length; i++) {
            if (tags[i] > 0)
                tags[i] = Math.max(0, tags[i] + delta);
        }
    }

    public GeoPoint getLocation() {
        return location;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    /**
     * The row's payload: the same object as getExtraInfo().
     */
    public ExtraInfo getData() {
        return extraInfo;
    }

    @Override
    public String toString() {
        // Returns text, so adapters that rely on toString show the row's text.
        return text;
    }
}
