package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;

import java.util.List;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.ui.ListHost;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;
import ru.calbeto.taxi.driver.ui.adapters.ViewHolder;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * List adapter that shows a time text only on the row at position 1.
 */
class TimedListAdapter extends CustomizingListAdapter
{
	final CustomizingListFragment fragment;

	public TimedListAdapter(CustomizingListFragment fragment, Activity context, ListHost list,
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
		// 300000. Other rows, or a hidden item time, get an empty text.
		if (holder.counterView != null)
		{
			holder.counterView.setText(!ServerConfig.getInstance().hideItemTime && position == 1 ? StringUtils.formatTime(fragment.h(),
					item.getNumber(0) * 60 * 1000, true) : "");
		}
	}
}
