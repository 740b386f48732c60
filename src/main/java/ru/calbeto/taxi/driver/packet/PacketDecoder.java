/*
 * Decodes a server packet field by field. parseField maps each known kind to a typed read and
 * stores the value in the fields table under its own integer key, which often differs from the
 * kind; kinds it does not know go to the parent. Several kinds carry blocks parsed by helper
 * methods that accumulate into shared collections: markups, categories and named values. Command
 * items from repeated tag 21 fields are collected the same way. Tag 36 edits a markup already
 * added by a tag 9 block, so it only has an effect when it arrives later. getFields folds the
 * collected items into the table under key 19 before returning it.
 */
package ru.calbeto.taxi.driver.packet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.IncomingPacket;
import ru.calbeto.core.protocol.PacketException;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.taxi.driver.KeyConstants;
import ru.calbeto.taxi.driver.app.tariff.CategoryEntry;
import ru.calbeto.taxi.driver.app.tariff.DependentMarkup;
import ru.calbeto.taxi.driver.app.tariff.FixedMarkup;
import ru.calbeto.taxi.driver.app.tariff.Markup;
import ru.calbeto.taxi.driver.app.tariff.RateMarkup;
import ru.calbeto.taxi.driver.util.Base642;
import ru.calbeto.taxi.driver.util.CommandCodes;

/**
 * Decodes a packet received from the server. Every field tag of the packet
 * body is read as a typed value and stored in the field table under its key;
 * some fields are parsed by dedicated methods because several values are
 * passed together.
 */
public class PacketDecoder extends IncomingPacket {
    /**
     * modeDefault copies modeOne's value during class initialisation, so it stays 1 even if
     * modeOne is reassigned later.
     */
    public static byte flagBit1 = 1, flagBit2 = 2, flagBit4 = 4, flagBit8 = 8,
            flagBit16 = 0x10, flagBit32 = 0x20, flagBit64 = 0x40,
            modeOne = 1, modeTwo = 2, modeFour = 4,
            modeDefault = modeOne;
    public static short flagBit128 = 0x80, flagBit256 = 0x100, flagBit512 = 0x200, flagBit1024 = 0x400;

    /**
     * True only when every bit of mask is set in value: value 6 with mask 2 gives true, with mask
     * 3 gives false, and mask 0 always gives true.
     */
    public static final boolean hasFlag(final int value, final int mask) {
        return (value & mask) == mask;
    }

    public PacketDecoder(final byte data[]) throws PacketException {
        super(data);
    }

    @Override
    protected void parseField(final int kind, final byte data[]) throws PacketException {
        // Created on first use rather than at declaration, so a packet that yields no fields
        // leaves this null and getFields returns null.
        if (fields == null) {
            fields = new Hashtable();
        }
        if (notices == null) {
            // setSize(6) fills six null slots, so the vector starts with size 6, not empty.
            notices = new Vector();
            notices.setSize(6);
        }
        switch (kind) {
            // Most cases both keep the value in a member and publish it in fields. The key is
            // chosen per case and does not follow the kind; for example, kind 5 goes to key 3 and
            // kind 8 to key -4.
            case tag0:
                // Also returned by getCode; key 77 holds the same number boxed as an Integer.
                code = ByteStringReader.readInt(data);
                fields.put(77, code);
                break;
            case tag1:
                errorCode = ByteStringReader.readInt(data);
                fields.put(-2, errorCode);
                break;
            case tag4:
                // Only a byte equal to 1 counts as true; 0, 2 or -1 all give false.
                hasFlagF = ByteStringReader.readByte(data) == 1;
                fields.put(2, hasFlagF);
                break;
            case tag5:
                intValueG = ByteStringReader.readInt(data);
                fields.put(3, intValueG);
                break;
            case tag6:
                timeOffset = ByteStringReader.readLong(data);
                fields.put(4, timeOffset);
                break;
            case tag7:
                // Repeated tag 7 fields add to the same namedValues table, and fields stores that
                // table object itself, so the entry under key 5 reflects every later addition.
                parseNamedValues(data);
                fields.put(5, namedValues);
                break;
            case tag8:
                parseCategories(data);
                fields.put(-4, categories);
                break;
            case tag9:
                // As with tag 7, each tag 9 block adds to one shared markups vector, which key 7
                // refers to.
                parseMarkups(data);
                fields.put(7, markups);
                break;
            case tag10:
                hasFlagH = ByteStringReader.readByte(data) == 1;
                fields.put(8, hasFlagH);
                break;
            case tag11:
                ready = ByteStringReader.readByte(data) == 1;
                fields.put(9, ready);
                break;
            case tag12:
                regionName = ByteStringReader.readString(data);
                fields.put(10, regionName);
                break;
            case tag13:
                mode = ByteStringReader.readByte(data);
                fields.put(11, mode);
                break;
            case tag14:
                rate = ByteStringReader.readDouble(data);
                fields.put(12, rate);
                break;
            case tag15:
                servers = ByteStringReader.readString(data);
                fields.put(13, servers);
                break;
            case tag16:
                serversHidden = ByteStringReader.readByte(data) == 1;
                fields.put(14, serversHidden);
                break;
            case tag17:
                loginHidden = ByteStringReader.readByte(data) == 1;
                fields.put(15, loginHidden);
                break;
            case tag18:
                passwordHidden = ByteStringReader.readByte(data) == 1;
                fields.put(16, passwordHidden);
                break;
            case tag19:
                // Masked to 0..255, so a byte of 0xC8 reads as 200 instead of -56; the next case
                // widens the same way.
                smallCode = ByteStringReader.readByte(data) & 0xff;
                fields.put(17, smallCode);
                break;
            case tag20:
                pollSeconds = ByteStringReader.readByte(data) & 0xff;
                fields.put(18, pollSeconds);
                break;
            case tag21:
                // Tag 21 may repeat. Each occurrence appends one converted command code, and the
                // vector reaches the table only when getFields runs.
                if (items == null) {
                    items = new Vector();
                }
                items.addElement(CommandCodes.fromCode(ByteStringReader.readByte(data)));
                break;
            case tag22:
                // Boxed as a Short, not an Integer, so readers of key 20 must cast to Short; keys
                // 24 and 25 below behave the same way.
                flags = ByteStringReader.readShort(data);
                fields.put(20, (short) flags);
                break;
            case tag23:
                timeValue = ByteStringReader.readInt(data);
                fields.put(21, timeValue);
                break;
            case tag24:
                statusByte = ByteStringReader.readByte(data);
                fields.put(22, statusByte);
                break;
            case tag25:
                stateByte = ByteStringReader.readByte(data);
                fields.put(23, stateByte);
                break;
            case tag26:
                serviceFlags = ByteStringReader.readShort(data);
                fields.put(24, (short) serviceFlags);
                break;
            case tag27:
                levelValue = ByteStringReader.readShort(data);
                fields.put(25, (short) levelValue);
                break;
            case tag28:
                // Kind 28 maps to key 27 and kind 29 to key 26. Key 27 uses the byte-equals-1
                // test, while its neighbours use readBoolean.
                byte flagByte = ByteStringReader.readByte(data);
                fields.put(27, flagByte == 1);
                break;
            case tag29:
                isOn = ByteStringReader.readBoolean(data);
                fields.put(26, isOn);
                break;
            case tag30:
                isReady = ByteStringReader.readBoolean(data);
                fields.put(28, isReady);
                break;
            case tag31:
                isActive = ByteStringReader.readBoolean(data);
                fields.put(29, isActive);
                break;
            case tag32:
                isEnabled = ByteStringReader.readBoolean(data);
                fields.put(30, isEnabled);
                break;
            case tag33:
                isVisible = ByteStringReader.readBoolean(data);
                fields.put(31, isVisible);
                break;
            case tag34:
                // Kept only in the public name member and never put in fields, like text for kind
                // 89.
                name = ByteStringReader.readString(data);
                break;
            case tag35:
                idValue = ByteStringReader.readInt(data);
                fields.put(32, idValue);
                break;
            case tag36:
                // Changes the enabled flag of a markup already in markups; nothing is stored under
                // a key for this kind.
                updateMarkupEnabled(data);
                break;
            case tag37:
                fields.put(34,
                        ByteStringReader.readShort(data));
                break;
            case tag38:
                fields.put(35,
                        ByteStringReader.readShort(data));
                break;
            case tag39:
                fields.put(36,
                        ByteStringReader.readShort(data));
                break;
            case tag40:
                fields.put(37,
                        ByteStringReader.readShort(data));
                break;
            case tag41:
                fields.put(38,
                        ByteStringReader.readShort(data));
                break;
            case tag42:
                fields.put(39,
                        ByteStringReader.readShort(data));
                break;
            case tag43:
                fields.put(40, ByteStringReader.readString(data));
                break;
            case tag44:
                // Cast so key 41 holds an Integer rather than a Byte; a negative byte stays
                // negative, so 0xFF gives -1.
                fields.put(41,
                        (int) ByteStringReader.readByte(data));
                break;
            case tag45:
                fields.put(42, ByteStringReader.readInt(data));
                break;
            case tag46:
                fields.put(43,
                        ByteStringReader.readInt(data));
                break;
            case tag47:
                fields.put(44,
                        ByteStringReader.readInt(data));
                break;
            case tag48:
                fields.put(45, ByteStringReader.readInt(data));
                break;
            case tag49:
                fields.put(46, ByteStringReader.readInt(data));
                break;
            case tag50:
                fields.put(47,
                        ByteStringReader.readInt(data));
                break;
            case tag51:
                // From here on, kinds and keys no longer move in step: 51 maps to 50, 54 to 48, 58
                // to 56, 60 to 55, 85 to 78 and 88 to 688. Consumers must look up the key, not the
                // kind.
                fields.put(50, ByteStringReader.readInt(data));
                break;
            case tag52:
                fields.put(51,
                        ByteStringReader.readInt(data));
                break;
            case tag53:
                fields.put(52,
                        ByteStringReader.readInt(data));
                break;
            case tag54:
                fields.put(48,
                        ByteStringReader.readInt(data));
                break;
            case tag55:
                fields.put(49,
                        ByteStringReader.readInt(data));
                break;
            case tag56:
                fields.put(53,
                        ByteStringReader.readDouble(data));
                break;
            case tag57:
                fields.put(54,
                        ByteStringReader.readInt(data));
                break;
            case tag58:
                fields.put(56, ByteStringReader.readInt(data));
                break;
            case tag59:
                fields.put(57,
                        ByteStringReader.readString(data));
                break;
            case tag60:
                fields.put(55,
                        ByteStringReader.readInt(data));
                break;
            case tag61:
                fields.put(58,
                        ByteStringReader.readString(data));
                break;
            case tag62:
                fields.put(59,
                        ByteStringReader.readInt(data));
                break;
            case tag63:
                fields.put(60,
                        ByteStringReader.readInt(data));
                break;
            case tag64:
                fields.put(61,
                        ByteStringReader.readInt(data));
                break;
            case tag65:
                fields.put(62,
                        ByteStringReader.readString(data));
                break;
            case tag66:
                fields.put(63,
                        ByteStringReader.readDouble(data));
                break;
            case tag67:
                fields.put(64,
                        ByteStringReader.readInt(data));
                break;
            case tag68:
                fields.put(65,
                        ByteStringReader.readInt(data));
                break;
            case tag69:
                fields.put(66, ByteStringReader.readInt(data));
                break;
            case tag70:
                fields.put(67,
                        ByteStringReader.readInt(data));
                break;
            case tag71:
                fields.put(68,
                        ByteStringReader.readInt(data));
                break;
            case tag72:
                fields.put(69,
                        ByteStringReader.readString(data));
                break;
            case tag73:
                fields.put(70,
                        ByteStringReader.readInt(data));
                break;
            case tag74:
                fields.put(71,
                        ByteStringReader.readBoolean(data));
                break;
            case tag75:
                fields.put(72,
                        ByteStringReader.readBoolean(data));
                break;
            case tag76:
                fields.put(73,
                        ByteStringReader.readInt(data));
                break;
            case tag77:
                fields.put(74,
                        ByteStringReader.readInt(data));
                break;
            case tag78:

                // Keys from KeyConstants share the table with the numeric keys above, so if one
                // equals a numeric key, whichever field is parsed later replaces the other.
                fields.put(KeyConstants.FLAG_KEY,
                        ByteStringReader.readBoolean(data));
                break;

            case tag79:
                fields.put(KeyConstants.VALUE_KEY, ByteStringReader.readString(data));
                break;

            case tag80:
                fields.put(80, ByteStringReader.readString(data));
                break;

            case tag81:
                fields.put(81, ByteStringReader.readString(data));
                break;

            case tag82:
                fields.put(82, ByteStringReader.readString(data));
                break;

            case tag83:
                fields.put(83, ByteStringReader.readString(data));
                break;

            case tag84:
                fields.put(84, ByteStringReader.readString(data));
                break;
            case tag85:
                fields.put(78,
                        ByteStringReader.readBoolean(data));
                break;
            case tag86:
                fields.put(79,
                        ByteStringReader.readBoolean(data));
                break;
            case tag87:
                fields.put(85,
                        ByteStringReader.readBoolean(data));
                break;
            case tag88:
                fields.put(688, ByteStringReader.readString(data));
                break;
            case tag89:
                text = ByteStringReader.readString(data);
                break;
            case tag90:
                fields.put(86,
                        ByteStringReader.readBoolean(data));
                break;
            // As a case label this must be a constant that differs from every tag above, or the
            // switch does not compile.
            case PacketTypes.CONFIG_REQUIRE_GPS:
                fields.put(PacketTypes.CONFIG_REQUIRE_GPS, ByteStringReader.readBoolean(data));
                break;
            default:
                // Any kind not matched above is handled by IncomingPacket.
                super.parseField(kind, data);
                break;
        }
    }

    /**
     * Adds no behaviour of its own to the parent's parse.
     */
    @Override
    protected void parse(final byte data[]) throws PacketException {
        super.parse(data);
    }

    // Sets the flag of the markup whose id is given in the block
    final void updateMarkupEnabled(final byte data[]) {
        // Does nothing unless at least one markup has been parsed and the block starts with code
        // 36. A tag 36 field that arrives before its tag 9 block is therefore dropped without
        // error.
        if ((markups == null) || (markups.size() <= 0)
                || (Base642.readCode(data, 0) != 36)) {
            return;
        }
        // Block layout: the id as an int at offset 4 and the flag byte at offset 8; the flag is
        // true only for a byte of exactly 1.
        final int id = Base642.readInt(data, 4);
        // The loop does not stop at the first match, so every markup with this id gets the same
        // flag.
        for (final Enumeration enumeration = markups.elements(); enumeration
                .hasMoreElements(); ) {
            final Markup markup = (Markup) enumeration.nextElement();
            if (markup.id == id) {
                markup.enabled = Base642.readByte(data, 8) == 1;
            }
        }
    }

    final void parseMarkups(final byte data[]) throws PacketException {
        // The vector is created even when the block is rejected below, so key 7 can hold an empty
        // vector.
        if (markups == null) {
            markups = new Vector();
        }
        // Blocks that do not start with code 9 are skipped silently. Accepted blocks carry the id
        // at offset 4 and the kind byte at offset 8; the layout after that depends on the kind.
        if (Base642.readCode(data, 0) != 9) {
            return;
        }
        final int id = Base642.readInt(data, 4);
        final byte kind = Base642.readByte(data, 8);
        double price;
        double secondPrice;
        double thirdPrice;
        double fourthPrice;
        double fifthPrice;
        double sixthPrice;
        String title, caption;
        boolean enabled;
        byte subKind;

        switch (kind) {
            case 0:
                // Kind 0: a price double at offsets 9 to 16 and a title from 17 to the end of the
                // block; the FixedMarkup gets false as its last argument.
                price = Base642.readDouble(data, 9);
                title = Base642.readString(data, 17, data.length - 17, true);
                markups.addElement(new FixedMarkup(id, title, price, false));
                break;
            case 1:
            case 2:
                // Kinds 1 and 2: an enabled byte at 9, six consecutive 8-byte doubles at 10, 18,
                // 26, 34, 42 and 50, and a title from 58. The kind is passed on, so RateMarkup
                // receives 1 or 2.
                enabled = Base642.readByte(data, 9) == 1;
                price = Base642.readDouble(data, 10);
                secondPrice = Base642.readDouble(data, 18);
                thirdPrice = Base642.readDouble(data, 26);
                fourthPrice = Base642.readDouble(data, 34);
                fifthPrice = Base642.readDouble(data, 42);
                sixthPrice = Base642.readDouble(data, 50);
                title = Base642.readString(data, 58, data.length - 58, true);
                markups.addElement(new RateMarkup(id,
                        title, kind, enabled, price, secondPrice, thirdPrice, fourthPrice, fifthPrice, sixthPrice, false));
                break;
            case 3:
            case 4: {
                // Kinds 3 and 4: an enabled byte at 9, a sub-kind byte at 10, a price at 11 to 18
                // and a caption from 19 to the end.
                enabled = Base642.readByte(data, 9) == 1;
                subKind = Base642.readByte(data, 10);
                price = Base642.readDouble(data, 11);
                caption = Base642.readString(data, 19, data.length - 19, true);
                markups.addElement(new DependentMarkup(id, caption, kind,
                        subKind, price, enabled));
                break;
            }
            default:
                // Any other kind throws a PacketException naming the kind, which propagates out of
                // parseField; markups added by earlier blocks stay in the vector.
                throw new PacketException(
                        "Не поддерживаемый тип наценки, которую возможно"
                                + " добавить с терминала: " + kind);
        }
    }

    /**
     * One category entry per tag 8 block: code 8 at offset 0, then four single bytes at 4 to 7. A
     * flag is true only when its byte is exactly 1.
     */
    final void parseCategories(final byte data[]) {
        if (categories == null) {
            categories = new Vector();
        }
        // A block with another leading code is skipped, which can leave the vector empty. Blocks
        // are not merged: each accepted one adds its own entry, even when it repeats an earlier
        // entry.
        if (Base642.readCode(data, 0) != 8) {
            return;
        }

        final byte itemKind = Base642.readByte(data, 4);
        final boolean firstFlag = Base642.readByte(data, 5) == 1;
        final boolean secondFlag = Base642.readByte(data, 6) == 1;
        final byte itemValue = Base642.readByte(data, 7);
        categories.addElement(new CategoryEntry(itemKind, firstFlag,
                secondFlag, itemValue));
    }

    final void parseNamedValues(final byte data[]) {
        if (namedValues == null) {
            namedValues = new Hashtable();
        }
        if (Base642.readCode(data, 0) != 7) {
            return;
        }
        // The key is the signed byte at offset 4, so 0xFF becomes key -1. The value string starts
        // at offset 5, and a repeated key replaces the earlier value.
        final byte key = Base642.readByte(data, 4);
        final String value = ByteStringReader.readStringAt(data, 5);
        namedValues.put((int) key, value);
    }

    @Override
    public Hashtable getFields() {
        // Put again on every call, so the returned table always holds the current items vector
        // under key 19; with no tag 21 fields, no key 19 entry is added.
        if (items != null) {
            fields.put(19, items);
        }
        // Returns the live table, so the caller's changes to it are also visible through this
        // decoder.
        return fields;
    }

    public final int getCode() {
        // Stays 0 until a kind 0 field has been read.
        return code;
    }

    public String getText() {
        // Null unless a kind 89 field was read; text is never placed in fields.
        return text;
    }

    // Markups received from the server
    Vector markups;

    // Field tags of the packet body
    final byte tag0 = 0, tag1 = 1, tag4 = 4, tag5 = 5, tag6 = 6, tag7 = 7, tag8 = 8, tag9 = 9, tag10 = 10, tag11 = 11, tag12 = 12, tag13 = 13, tag14 = 14, tag15 = 15, tag16 = 16, tag17 = 17, tag18 = 18, tag19 = 19, tag20 = 20, tag21 = 21, tag22 = 22, tag23 = 23, tag24 = 24, tag25 = 25, tag26 = 26, tag27 = 27, tag28 = 28, tag29 = 29, tag30 = 30, tag31 = 31, tag32 = 32, tag33 = 33, tag34 = 34, tag35 = 35, tag36 = 36, tag37 = 37, tag38 = 38, tag39 = 39, tag40 = 40, tag41 = 41, tag42 = 42, tag43 = 43, tag44 = 44, tag45 = 45, tag46 = 46, tag47 = 47, tag48 = 48, tag49 = 49, tag50 = 50, tag51 = 51, tag52 = 52, tag53 = 53, tag54 = 54, tag55 = 55;
    /**
     * Kinds 56 and up are int constants while the lower tags are bytes; both work as case labels
     * because kind is an int. Kinds 2 and 3 have no constant here.
     */
    final int tag56 = 56, tag57 = 57, tag58 = 58, tag59 = 59, tag60 = 60, tag61 = 61, tag62 = 62, tag63 = 63, tag64 = 64, tag65 = 65, tag66 = 66, tag67 = 67, tag68 = 68, tag69 = 69, tag70 = 70, tag71 = 71, tag72 = 72, tag73 = 73, tag74 = 74, tag75 = 75, tag76 = 76, tag77 = 77, tag78 = 78, tag79 = 79, tag80 = 80, tag81 = 81, tag82 = 82, tag83 = 83, tag84 = 84, tag85 = 85, tag86 = 86, tag87 = 87, tag88 = 88, tag89 = 89, tag90 = 90;
    boolean serversHidden, loginHidden, passwordHidden, hasFlagF, hasFlagH, ready;
    byte mode;
    String regionName, servers, text;
    /**
     * flags, serviceFlags and levelValue hold short reads widened to int. smallCode and
     * pollSeconds hold unsigned byte values from 0 to 255.
     */
    int flags, smallCode, pollSeconds, code, serviceFlags, levelValue,
            errorCode, intValueG;
    public int idValue;
    public String name;
    long timeOffset;
    /**
     * fields maps keys to values of mixed types, and the value class depends on the key: Short for
     * 20, Double for 12, Vector for 7, Hashtable for 5.
     */
    Hashtable fields, namedValues;
    Vector items, categories;
    double rate;
    public boolean isOn, isReady, isActive, isEnabled, isVisible;
    public byte statusByte, stateByte;
    public int timeValue;
    /**
     * Public, and created lazily with six null slots the first time parseField runs.
     */
    public Vector notices;
}
