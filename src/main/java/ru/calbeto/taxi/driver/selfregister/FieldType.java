/*
 * Input kinds a form field can take; FieldTypeParser maps type names onto them.
 */
package ru.calbeto.taxi.driver.selfregister;

public enum FieldType {
    Phone,
    Int,
    Text,
    Decimal,
    Date,
    Bool
}
