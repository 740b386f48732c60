/*
 * Maps a type name to FieldType, ignoring case.
 */
package ru.calbeto.taxi.driver.selfregister;

public final class FieldTypeParser {
    /**
     * Unknown names fall back to Text: "PHONE" gives Phone, while "email" gives Text. A null type
     * throws NullPointerException.
     */
    public static FieldType parseType(String type) {
        if (type.equalsIgnoreCase("phone"))
            return FieldType.Phone;
        else if (type.equalsIgnoreCase("text"))
            return FieldType.Text;
        else if (type.equalsIgnoreCase("int"))
            return FieldType.Int;
        else if (type.equalsIgnoreCase("date"))
            return FieldType.Date;
        else if (type.equalsIgnoreCase("decimal"))
            return FieldType.Decimal;
        else if (type.equalsIgnoreCase("bool"))
            return FieldType.Bool;
        return FieldType.Text;
    }
}
