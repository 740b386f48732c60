/*
 * Adds only constructors; a wheel built in code passes null attributes, so it gets the base
 * vertical layout and no XML settings.
 */
package ru.calbeto.taxi.driver.ui.controls.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical wheel used in layouts.
 */
public class AbstractWheelView extends AbstractWheel {
    public AbstractWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWheelView(Context context) {
        super(context, null);
    }
}
