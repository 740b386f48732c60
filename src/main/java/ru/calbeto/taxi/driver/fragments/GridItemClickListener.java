/*
 * Forwards a tapped grid cell to FormFragment.selectItem, passing the item that the adapter holds
 * at that position.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListItem;

 class GridItemClickListener implements AdapterView.OnItemClickListener {
     final FormFragment fragment;

     GridItemClickListener(FormFragment fragment1) {
         this.fragment = fragment1;
     }

     @Override
     public void onItemClick(AdapterView parent, View v, int position, long id) {
         fragment.selectItem((ListItem) parent.getItemAtPosition(position));
     }
}
