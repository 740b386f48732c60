/*
 * Holds one order's fields, built either from constructor arguments or from a byte record, and
 * turns them into a ListItem for display. fromBytes walks the record with a running offset. It
 * reads length-prefixed strings through ByteStringReader and fixed-width numbers through Base642,
 * then sets location from the trailing coordinates. toItem copies the fields onto the list item,
 * and PlaceholderOrderRecord overrides it.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.taxi.driver.util.Base642;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.utils.geo.GeoPoint;

public class OrderRecord {
    public int cost;
    public String name;
    public String address;
    public String note;
    public int status;
    public byte flags;
    public GeoPoint location;
    public int time;
    /**
     * Neither constructor nor fromBytes sets this; toItem passes whatever is assigned here,
     * possibly null, to the list item.
     */
    public ExtraInfo extraInfo;
    public int index;

    public OrderRecord(String name, String address, int status, byte flags, int cost, int time, String note, int index) {
        this.name = name;
        this.address = address;
        this.cost = cost;
        this.time = time;
        this.note = note;
        this.status = status;
        this.flags = flags;
        this.index = index;
    }

    /**
     * Same as the main constructor with flags fixed at 0; location stays null unless the caller
     * sets it.
     */
    public OrderRecord(String name, String address, int status, int cost, int time, String note, int index) {
        this(name, address, status, (byte) 0, cost, time, note, index);
    }

    /**
     * Starts reading at offset 4, so the first four bytes of data belong to no field.
     */
    public static final OrderRecord fromBytes(byte[] data) {
        return fromBytes(data, 4);
    }

    /**
     * Layout is name, status, cost, time, address, note, then optional index, lat and lon. Each
     * string has a 2-byte length prefix, so the offset moves by length + 2. For example, a 5-byte
     * name at offset 4 puts status at 11. flags stays 0.
     */
    public static final OrderRecord fromBytes(byte[] data, int offset) {
        String name = ByteStringReader.readString(data, offset);
        int pos = offset + Base642.readShort(data, offset) + 2;
        int status = Base642.readInt(data, pos);
        pos += 4;
        int cost = Base642.readInt(data, pos);
        pos += 4;
        int time = Base642.readInt(data, pos);
        pos += 4;
        String address = ByteStringReader.readString(data, pos);
        pos += Base642.readShort(data, pos) + 2;
        String note = ByteStringReader.readString(data, pos);
        pos += Base642.readShort(data, pos) + 2;
        // Trailing fields are optional in older records
        int index = 0;
        // Each trailing field is read only if all of its bytes are present: with 12 bytes left,
        // index and lat are read and lon stays 0.0.
        if (pos + 4 <= data.length) {
            index = Base642.readInt(data, pos);
            pos += 4;
        }
        double lon = 0.0d;
        double lat;
        if (pos + 8 <= data.length) {
            lat = Base642.readDouble(data, pos);
            pos += 8;
        } else {
            lat = 0.0d;
        }
        if (pos + 8 <= data.length) {
            lon = Base642.readDouble(data, pos);
            pos += 8;
        }
        OrderRecord orderRecord = new OrderRecord(name, address, status, cost, time, note, index);
        // Records built here always get a non-null location, with 0.0 for any missing coordinate.
        orderRecord.location = new GeoPoint(lat, lon);
        return orderRecord;
    }


    public ListItem toItem() {
        ListItem listItem;
        // A non-empty note selects the ListItem constructor that takes it; otherwise the note is
        // left out of the item.
        if (!StringUtils.isEmpty(this.note)) {
            listItem = new ListItem(this.name, this.note, this.address, this.cost);
        } else {
            listItem = new ListItem(this.name, this.address, this.cost);
        }
        listItem.setIndex(this.index);
        listItem.extraInfo = this.extraInfo;
        listItem.setLocation(this.location);
        return listItem;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

}
