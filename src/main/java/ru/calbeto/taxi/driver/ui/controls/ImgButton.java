/*
 * A Button whose only addition puts a drawable resource in the top compound slot, at its intrinsic
 * size, leaving left, right and bottom empty.
 */
package ru.calbeto.taxi.driver.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A command button with an icon above its text; setDrawable(0) removes the icon.
 */
public class ImgButton extends Button {
    public ImgButton(Context context) {
        super(context);
    }

    public ImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
