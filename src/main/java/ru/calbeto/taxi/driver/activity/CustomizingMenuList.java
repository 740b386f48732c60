package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.HeaderListItem;

 /**
  * Starts with one header item, built from the ServerConfig limit N (list 83) read at construction.
  */
 class CustomizingMenuList extends Vector {

    final ActivityCustomizing customizing;

    CustomizingMenuList(ActivityCustomizing customizing) {
        super();
        this.customizing = customizing;

        add(new HeaderListItem(83, ServerConfig.getInstance().limitN));
    }
}
