/*
 * Holds one list row's payload whose fields are all fixed by the constructor except value, which
 * setValue replaces when a FieldUpdate with matching key and kind arrives. The adapter inflates
 * layoutId and then calls bind, which copies the current value into the row's text view. setValue
 * stores the new value but never touches a view, so the row changes on screen only when bind runs
 * again.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * A row payload that runs a command when tapped (if executable) and shows a value that the
 * server may change (FieldUpdate). The value goes into the row's R.id.text_tag view.
 */
public class CommandData implements ExtraInfo {
    String key;
    int kind;
    int command;
    boolean executable;
    int layoutId;
    Object value;

    public CommandData(String key, int kind, int command, boolean executable, int layoutId, Object value) {
        this.key = key;
        this.kind = kind;
        this.command = command;
        this.executable = executable;
        this.layoutId = layoutId;
        this.value = value;
    }

    public boolean isExecutable() {
        return executable;
    }

    public int getCommand() {
        return command;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void bind(View view) {
        // The row layout may lack R.id.text_tag or use another view type there; either way bind
        // does nothing. A null value shows as an empty string, not as "null".
        View v = view.findViewById(R.id.text_tag);
        if (v instanceof TextView)
            ((TextView) v).setText(value == null ? "" : value.toString());
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
