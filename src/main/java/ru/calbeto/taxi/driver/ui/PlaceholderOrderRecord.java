/*
 * A placeholder order with empty fields that keeps two positions and is listed as a HeaderListItem
 * built from them.
 */
package ru.calbeto.taxi.driver.ui;

public class PlaceholderOrderRecord extends OrderRecord {
    public int startPos;
    public int endPos;

    public PlaceholderOrderRecord(int startPos, int endPos) {
        super("", "", 0, 0, 0, "", 0);
        this.startPos = startPos;
        this.endPos = endPos;
    }

    @Override
    public ListItem toItem() {
        return new HeaderListItem(this.startPos, this.endPos);
    }
}
