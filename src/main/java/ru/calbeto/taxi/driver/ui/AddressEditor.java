/*
 * Extends the kind-1 AppView with the title for the default command's button and the id of the
 * last tapped row. setCurrentItem simply overwrites that id.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * Kind 1: a list screen (orders, addresses) shown by CustomizingListFragment (also called
 * ScreenContext). commandTitle, when set, names the default command's button. currentItem is the
 * id of the row the driver tapped last.
 */
public class AddressEditor extends AppView {
    public String commandTitle;
    public String currentItem;

    public AddressEditor() {
        type = 1;
    }

    public void setCurrentItem(String id) {
        this.currentItem = id;
    }
}
