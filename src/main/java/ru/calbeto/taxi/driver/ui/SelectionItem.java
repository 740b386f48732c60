/*
 * Keeps one flag per option in checked, all false at first. getValue and formatValue both read
 * those flags in option order. select only sets one flag, so choosing one option alone means
 * calling clearSelection first.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

/**
 * A choice field (type 8): one option, or several when multiple. The value sent is the chosen
 * indexes joined by commas; the value shown is the chosen options' texts, or null for none.
 */
public class SelectionItem extends InputItem {
    public boolean multiple;
    CharSequence[] options;
    boolean[] checked;

    public SelectionItem(String caption, byte[] bytes, CharSequence[] options, boolean multiple) {
        super(8, caption, bytes, null);
        this.options = options;
        // checked always has one slot per option; a null options array throws here.
        this.checked = new boolean[options.length];
        this.multiple = multiple;
    }

    public CharSequence[] getOptions() {
        return options;
    }

    public boolean[] getChecked() {
        return checked;
    }

    public void clearSelection() {
        for (int i = 0; i < checked.length; i++)
            checked[i] = false;
    }

    public void select(int index) {
        checked[index] = true;
    }

    /**
     * A ticked option of a multiple selector: it joins the selection.
     */
    public void deselect(int index) {
        checked[index] = true;
    }

    @Override
    public String getValue() {
        // Example: flags {true, false, true} give "0,2"; no flags give "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i])
                sb.append(sb.length() > 0 ? "," : "").append(i);
        }
        return sb.toString();
    }

    @Override
    public String formatValue(Context context) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i])
                sb.append(sb.length() > 0 ? ", " : "").append(options[i]);
        }
        // Example: options A, B, C with flags {true, false, true} show "A, C". No choice gives
        // null here, while getValue gives "".
        return sb.length() == 0 ? null : sb.toString();
    }
}
