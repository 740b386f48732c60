/*
 * Two overloads of one pass over a showing AlertDialog that widens its window and enlarges its
 * button text; the three-argument form always enlarges.
 */
package ru.calbeto.taxi.driver.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Styles an alert dialog for use in a car. Called after show(), once the dialog's views exist.
 */
public final class DialogUtils {

    /**
     * Button text size, in sp, for large buttons.
     */
    static final float LARGE_BUTTON_TEXT_SP = 20f;

    private DialogUtils() {
    }

    public static void applyStyle(Context context, AlertDialog dialog, boolean wide) {
        applyStyle(context, dialog, wide, true);
    }

    /**
     * wide stretches the dialog to the screen width; largeButtons enlarges the text of its
     * buttons. A dialog that is not showing is left as it is.
     */
    public static void applyStyle(Context context, AlertDialog dialog, boolean wide, boolean largeButtons) {
        // Before show() the buttons do not exist yet, so a dialog that is not showing is skipped
        // rather than half-styled.
        if (dialog == null || !dialog.isShowing()) return;
        Window window = dialog.getWindow();
        // Width fills the screen, while height stays wrapped to the content.
        if (wide && window != null)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (largeButtons) {
            int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
            for (int i = 0; i < which.length; i++) {
                Button button = dialog.getButton(which[i]);
                // A dialog without one of the three buttons returns null for it, and that button
                // is skipped.
                if (button != null)
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, LARGE_BUTTON_TEXT_SP);
            }
        }
    }
}
