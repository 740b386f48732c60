/*
 * Forwards a tap on a list row to the fragment's showChoices, passing the ListItem at the tapped
 * position.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListItem;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final CustomizingListFragment fragment;

	ListItemClickListener(CustomizingListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		// The cast requires every row in the adapter to be a ListItem.
		fragment.showChoices((ListItem) adapter.getItemAtPosition(position));
	}
}
