package ru.calbeto.taxi.driver.fragments;

import android.view.View;

/**
 * The map button shows the map through openMap.
 */
class MapButtonClickListener implements View.OnClickListener
{
	final CustomizingListFragment fragment;

	MapButtonClickListener(CustomizingListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.openMap();
	}
}
