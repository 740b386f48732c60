/*
 * Sets kind 12 and keeps the price lines in a list that starts empty. getPricingItems returns that
 * same list, so items added through it belong to the screen.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.ui.pricing.PricingItem;

/**
 * Kind 12: the order's price breakdown (OrderPricingFragment).
 */
public class PanelView extends AppView {
    public List<PricingItem> pricingItems = new Vector<PricingItem>();

    public PanelView() {
        type = 12;
    }

    public List<PricingItem> getPricingItems() {
        return pricingItems;
    }
}
