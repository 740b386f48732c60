/*
 * Holds what a value screen needs: caption, hint, type, initial value, optional prefix, mask and
 * preference key, plus the submit and cancel callbacks.
 */
package ru.calbeto.taxi.driver.selfregister;

/**
 * Settings for one value screen; cancelText and readyText are passed to FieldItem.
 */
public class ValueFieldInfo extends FieldItem {
    public String caption;
    public String hint;
    public FieldType type;
    public String value;
    public String prefix;
    /**
     * When non-empty, ReadyClickListener stores the submitted value under this key.
     */
    public String preferenceKey;
    /**
     * Empty or null means no masking; a mask is applied only to Int and Phone fields.
     */
    public String mask;

    /**
     * preferenceKey comes before prefix in the parameter list, the opposite of the field order.
     */
    public ValueFieldInfo(
            String caption,
            String cancelText,
            String readyText,
            String hint,
            FieldType type,
            String value,
            String preferenceKey,
            String prefix,
            String mask,
            StringCallback submitListener,
            VoidCallback cancelListener) {
        super(cancelText, readyText);
        this.caption = caption;
        this.hint = hint;
        this.value = value;
        this.preferenceKey = preferenceKey;
        this.type = type;
        this.prefix = prefix;
        this.mask = mask;
        this.submitListener = submitListener;
        this.cancelListener = cancelListener;
    }

    StringCallback submitListener;
    VoidCallback cancelListener;
}
