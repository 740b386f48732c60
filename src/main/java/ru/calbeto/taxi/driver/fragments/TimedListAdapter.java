package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;

import java.util.List;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.CommandListener;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;
import ru.calbeto.taxi.driver.ui.adapters.ViewHolder;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * List adapter that shows an item's time only in list mode 1 (the base hands the mode in).
 */
class TimedListAdapter extends CustomizingListAdapter
{
	final CustomizingListFragment fragment;

	public TimedListAdapter(CustomizingListFragment fragment, Activity context, CommandListener list,
			DriverController dc, int mainLayoutId, int alternateLayoutId, int iconViewId, int mainTextViewId, int indicatorTextViewIndex,
			int dynamicLayoutIndex, int dynamic, int checkFieldId, List<ListItem> items, long contentId, int select)
	{
		super(context, list, dc, fragment, mainLayoutId, alternateLayoutId, iconViewId, mainTextViewId, indicatorTextViewIndex,
				dynamicLayoutIndex, dynamic, checkFieldId, items, contentId, select);
		this.fragment = fragment;
	}

	@Override
	protected void bindCounterText(int position, ViewHolder holder, ListItem item)
	{
		// The item's first number is taken as minutes and converted to milliseconds, so 5 becomes
		// 300000. Other modes, or a hidden item time, get an empty text.
		if (holder.counter != null)
		{
			holder.counter.setText(!ServerConfig.getInstance().hideItemTime && position == 1 ? StringUtils.formatDuration(fragment.getActivity(),
					item.getTag(0) * 60 * 1000, true) : "");
		}
	}
}
