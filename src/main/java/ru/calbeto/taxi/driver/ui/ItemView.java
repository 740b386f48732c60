/*
 * Sets kind 6 and leaves every field null until the builder fills it. Each label pairs with the
 * action of the same position.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

/**
 * Kind 6: an alert with a text and up to two buttons (AlertFragment). The actions are called
 * with a null view.
 */
public class ItemView extends AppView {
    public CharSequence content;
    public CharSequence firstLabel;
    public CharSequence secondLabel;
    public View.OnClickListener firstAction;
    public View.OnClickListener secondAction;

    public ItemView() {
        type = 6;
    }
}
