/*
 * Shows a screen's item list in a fragment: a plain adapter when the screen state has simple
 * items, otherwise a timed adapter whose row taps go through ListItemClickListener to showChoices.
 * showChoices runs an item's command, sends auction or destination choices through
 * ReportingToggle, or defers to the base class. Incoming Message2 events for this screen's id
 * refresh the adapters and apply pending updates, and messages left unhandled reach the location
 * dialog and then the base. The map opens from its button, or once per fragment when location
 * updates (registered only while started and autoMapRadius is positive) fall within that radius,
 * after storage and location permission checks.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.PermissionRequest;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.monitor.message.TimedText;
import ru.calbeto.gps.LocationTracker;
import ru.calbeto.gps.LocationUpdateListener;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.menu.PaymentMenuItem;
import ru.calbeto.taxi.driver.menu.SelectionMenuItem;
import ru.calbeto.taxi.driver.menu.TitledMenuItem;
import ru.calbeto.taxi.driver.menu.model.SingleListSelection;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AuctionItem;
import ru.calbeto.taxi.driver.ui.CommandData;
import ru.calbeto.taxi.driver.ui.FieldUpdate;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.ListOption;
import ru.calbeto.taxi.driver.ui.AddressEditor;
import ru.calbeto.taxi.driver.ui.adapters.CustomizingListAdapter;
import ru.calbeto.taxi.driver.ui.adapters.SimpleListAdapter;
import ru.calbeto.taxi.driver.util.Choice;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.utils.ids.IdGenerator;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.geo.GeoPoint;

/**
 * Класс, реализующий фрагмент для отображения списка для вибора.
 */

public class CustomizingListFragment extends AbstractCommandScreen implements LocationUpdateListener, OnDialogFragmentListener
{

	/**
	 * The list in the inflated layout; it is hidden while the map panel is visible and shown again
	 * by showListAfterDialog.
	 */
	ListView listView;

	/**
	 * Set when the location dialog is first built; together with locationDialogRef it decides
	 * whether showMap builds a new dialog.
	 */
	private boolean dialogShown;

	/**
	 * Set only when the screen has no simple items, and stopped and cleared in onDestroyView, so
	 * every handler checks it for null.
	 */
	CustomizingListAdapter listAdapter;

	/**
	 * Keeps onLocationUpdate from opening the map more than once; nothing resets it.
	 */
	boolean mapAutoShown = false;

	/**
	 * Used when the screen state has simple items; in that case no item click listener is
	 * attached.
	 */
	SimpleListAdapter simpleAdapter;

	/**
	 * Weak, so this fragment does not keep the dialog alive by itself; it stays null until showMap
	 * first builds a dialog.
	 */
	WeakReference<LocationDialogFragment> locationDialogRef;

	/**
	 * Handed to the timed adapter; assigned in setup.
	 */
	DriverController dataSource;

	/**
	 * Both are looked up only when the screen has a map; showMap checks extraContent for null
	 * before touching either.
	 */
	View mapView, extraContent;

	public CustomizingListFragment(AddressEditor editor, Notifier notifier, DriverController model, ScreenCommandListener commandListener, ActivityListener activityListener)
	{
		super(editor, notifier, commandListener, activityListener);
		// Runs the base initialize again after the super constructor and stores the model for the
		// adapter.
		setup(editor, model, commandListener, activityListener);
	}

	/**
	 * Начало показа карты
	 */
	final void openMap()
	{
		// The map button lands here, so the map is shown only after the permission checks in
		// showMap.
		showMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle saved)
	{
		ErrorReporter.log("FragmentCustomizingList: onCreateView()");
		View root = null;
		// With no screen state, no view is built and null is returned.
		if (screenState != null)
		{
			root = inflate.inflate(R.layout.customizing_list, null);
			listView = (ListView) root.findViewById(R.id.cl_lv_content);
			Vector<String> adt = screenState.getUpdates();
			// Pending updates are applied once here and then cleared, so they are not applied a
			// second time.
			if (adt != null && adt.size() > 0)
			{
				screenState.applyUpdates(adt, screenState.getUpdateOptions());
				screenState.setUpdates((Vector<String>) null);
			}
			items = screenState.getItems();
			if (screenState.getSimpleItems() != null && screenState.getSimpleItems().size() > 0)
			{
				simpleAdapter = new SimpleListAdapter(getActivity().getLayoutInflater(), screenState.getSimpleItems());
				listView.setAdapter(simpleAdapter);
			} else
			{
				int state = screenState.getScreenType();
				// Type 34 takes the news layout; types 22, 23 and anything above 30000 take the v2
				// order layout; the rest take the plain order layout. For example, 30001 gives v2
				// and 25 gives list_item_order.
				int mainLayout = state == 34 ? R.layout.list_item_news_v2
						: state != 22 && state != 23 && state <= 30000 ? R.layout.list_item_order : R.layout.list_item_order_v2;
				// Only type 34 gets the web item layout as its alternate layout.
				int summaryTabWebLayout = state == 34 ? R.layout.list_item_order_web : R.layout.list_item_order;
				listAdapter = new TimedListAdapter(this, getActivity(), this, dataSource, mainLayout, summaryTabWebLayout, R.id.text_img,
						R.id.text_field, R.id.text_tag, R.layout.list_item_check, R.id.lich_text_field, R.id.lich_check_field,
						items, screenState.getId(), screenState.getSelectedIndex());
				// Only types 22 and 23 get a distance view in their rows.
				if (state == 22 || state == 23)
				{
					listAdapter.setDistanceViewId(R.id.distance);
				}
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(new ListItemClickListener(this));
			}
			bindViews(root);
			// Without a map, mapView and extraContent stay null, and showMap then does
			// nothing.
			if (screenState.hasMap())
			{
				root.findViewById(R.id.map).setVisibility(View.VISIBLE);
				mapView = root.findViewById(R.id.map);
				mapView.setVisibility(View.VISIBLE);
				mapView.setOnClickListener(new MapButtonClickListener(this));
				// The container the location dialog is added to when the map opens.
				extraContent = root.findViewById(R.id.cl_extra_content);
			}
		}
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		ErrorReporter.log("FragmentCustomizingList: onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void showListAfterDialog(LocationDialogFragment dialog)
	{
		// Called back by the dialog to swap the map panel for the list and map button; any failure
		// is only reported.
		try
		{
			dialog.hideMap();
			extraContent.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
		} catch (Exception e)
		{
			ErrorReporter.report(e);
		}

	}

	/**
	 * Stores the model and passes the rest to the base initialize; the constructor calls it.
	 */
	public void setup(AddressEditor editor, DriverController model, ScreenCommandListener commandListener, ActivityListener activityListener)
	{
		super.initialize(editor, commandListener, activityListener);
		this.dataSource = model;
	}

	@Override
	protected void showChoices(ListItem item)
	{
		((AddressEditor) screenState).setCurrentItem(item.getId());
		// Executable commands outside an active auction go to onItemCommand with the item
		// id, screen type and command.
		if (item.getData() != null && item.getData() instanceof CommandData && ((CommandData) item.getData()).isExecutable())
		{
			if (!(item.getData() instanceof AuctionItem) || !((AuctionItem) item.getData()).isAuctionActive())
			{
				onItemCommand(new String[] { item.getId() }, screenState.getScreenType(), ((CommandData) item.getData()).getCommand());
			} else
			{
				AuctionItem auction = (AuctionItem) item.getData();
				if (auction.isDriverInAuction())
				{
					ReportingToggle.send(new Message2(66, new TitledMenuItem("",
							getString(R.string.auction_driver_is_in_auction))));
				} else
				{
					ReportingToggle.send(new Message2(66, new PaymentMenuItem(auction.getAuction())));
				}
			}
		} else if (((AddressEditor) screenState).getScreenType() == 23 && !StringUtils.isEmpty(item.getId()) && !item.getId().equalsIgnoreCase("0"))
		{
			// For type 23, an item with a non-empty id other than "0" offers its options as a
			// single-selection list.
			Vector<ListOption> vector = screenState.getOptions();
			ListOption quickDestination = screenState.getQuickDestination();
			// The quick destination goes at its 1-based position, so position 2 becomes index 1;
			// when the list is shorter than that, it is appended instead.
			if (quickDestination != null && screenState.getQuickDestinationPosition() > 0)
			{
				if (vector.size() >= screenState.getQuickDestinationPosition() - 1)
				{
					vector.insertElementAt(quickDestination, screenState.getQuickDestinationPosition() - 1);
				} else
				{
					vector.add(quickDestination);
				}
			}
			// Records the item and its options as pending before the selection is sent.
			screenState.setPendingChoice(item, vector);
			// Preselects the quick destination when it is in the list, otherwise the first option.
			Integer selected = quickDestination != null && vector.contains(quickDestination) ? quickDestination.id : vector.elementAt(0).id;
			String title = item.getTitle();
			Vector<Choice> choices = new Vector<Choice>();
			for (ListOption option : vector)
			{
				choices.add(new Choice(option.id, option.title));
			}

			SingleListSelection selection = new SingleListSelection(item.getId(), title, choices, selected, 23, 0);
			// Sent as a menu item in a type-66 message, like the auction prompts above.
			ReportingToggle.send(new Message2(66, new SelectionMenuItem(selection)));
		} else
		{
			// Items that are neither executable commands nor type-23 destination choices fall back
			// to the base handling.
			super.showChoices(item);
		}
	}

	@Override
	public void onLocationUpdate(boolean first, double lat, double lon, double altitude, long time, int satellites)
	{
		// Opens the map only if the screen has one, it has not been opened automatically before,
		// the preference (default false) does not disable it, and the position lies within
		// autoMapRadius of the screen state.
		if (screenState.hasMap() && !mapAutoShown && !prefs.getBoolean("disable_auto_show_map_for_addr_to", false)
				&& screenState.isWithinRadius(lat, lon, ServerConfig.getInstance().autoMapRadius))
		{
			mapAutoShown = true;
			showMap();
		}
	}

	@Override
	public boolean handleEvent(Message2 message)
	{
		// Each case acts only when the message targets this screen (id equal to the body or to the
		// text timestamp) and returns true when it consumes the message; otherwise control falls
		// through to the forwarding below.
		switch (message.type)
		{
		case 17:
		{
			if (screenState != null && screenState.getId() == (Long) message.body)
			{
				if (listAdapter != null)
				{
					// The adapter's items are replaced only when the counts differ; the pending
					// updates are then pushed into the adapter and applied to the state.
					if (screenState.getItems() != null && listAdapter.getCount() != screenState.getItems().size())
					{
						listAdapter.setItems(screenState.getItems());
					}
					listAdapter.updateContent(screenState.getUpdates());
					screenState.applyUpdates(screenState.getUpdates(), screenState.getUpdateOptions());

				} else if (simpleAdapter != null)
				{
					// Simple items are set again after the updates are applied, so the adapter
					// sees the updated list.
					if (screenState.getSimpleItems() != null && simpleAdapter.getCount() != screenState.getSimpleItems().size())
					{
						simpleAdapter.setItems(screenState.getSimpleItems());
					}
					screenState.applyUpdates(screenState.getUpdates(), screenState.getUpdateOptions());
					simpleAdapter.setItems(screenState.getSimpleItems());
				}
				screenState.notifyChanged();

				refreshAll();
				return true;
			}
			break;
		}
		case 28:
		{
			if (screenState != null && screenState.getId() == (Long) message.body)
			{
				// Only redraws; the data is left as it is.
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
				refreshAll();
				return true;
			}
			break;
		}
		case 30:
		{
			TimedText text = (TimedText) message.body;
			if (screenState != null && screenState.getId() == text.timestamp)
			{

				if (listAdapter != null)
				{
					// The new row's id is the next 1-based index: with 4 items it is "5".
					listAdapter.add(new ListItem((screenState.getItems().size() + 1) + "", (text.text)));
				}
				screenState.notifyChanged();
				if (listAdapter != null)
				{
					listAdapter.notifyDataSetChanged();
				}
				refreshAll();
				return true;
			}
			break;
		}
		case 69:
		{
			// Every item whose data key matches an update's key, ignoring case, and whose kind is
			// equal takes that update's value; for duplicate updates the last one wins. The
			// message is consumed only if something changed, and the cache is then cleared so rows
			// are rebuilt.
			Vector<FieldUpdate> fields = (Vector<FieldUpdate>) message.body;
			if (fields != null && fields.size() > 0 && listAdapter != null)
			{
				List<ListItem> items = listAdapter.getItems();
				boolean modified = false;
				if (items != null && items.size() > 0)
				{
					for (ListItem item : items)
					{
						if (item.getData() != null)
						{
							for (FieldUpdate ef : fields)
							{
								if (item.getData().getKey().equalsIgnoreCase(ef.getKey()) && item.getData().getKind() == ef.getKind())
								{
									item.getData().setValue(ef.getValue());
									modified = true;
								}
							}
						}
					}
				}
				if (modified)
				{
					listAdapter.clearCache();
					return true;
				}
			}
			break;
		}
		case 70:
		{
			// Marks only the first item whose key matches the GUID as deleted, then stops
			// searching.
			String releaseGuid = (String) message.body;
			List<ListItem> items = listAdapter != null ? listAdapter.getItems() : null;
			boolean modified = false;
			if (items != null && items.size() > 0)
			{
				for (ListItem item : items)
				{
					if (item.getData() != null && item.getData().getKey().equalsIgnoreCase(releaseGuid))
					{
						AuctionItem auction = (AuctionItem) item.getData();
						auction.setDeleted(true);
						modified = true;
						break;
					}
				}
			}
			if (modified)
			{
				listAdapter.clearCache();
				return true;
			}
			break;
		}

		}
		// Messages not consumed above also reach the map dialog, if one was created and is still held.
		if (locationDialogRef != null && locationDialogRef.get() != null)
		{
			locationDialogRef.get().onMessage(message);
		}
		return super.handleEvent(message);
	}

	/**
	 * Показ карты с предварительной проверкой разрешений.
	 */
	void showMap()
	{
		try
		{
			// Without extraContent there is no map in the layout, and nothing happens.
			if (extraContent != null)
			{
				// Storage permission is checked first; while it is missing only storage is
				// requested, so the location request comes on a later call. A value of 0 means the
				// permission is granted.
				if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
				{
					ReportingToggle.send(new PermissionRequest(IdGenerator.nextInt(),
							new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" },
							getString(R.string.request_permission_for__storage), new String[0]));
				} else if (ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0
						&& ActivityCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0)
				{
					// The dialog is created once per fragment, and again if it was collected; later
					// calls just refresh it.
					if (!dialogShown || locationDialogRef.get() == null)
					{
						dialogShown = true;
						LocationDialogFragment dialog = new LocationDialogFragment();
						dialog.setListener((OnDialogFragmentListener) this);
						// The title is the first line of the first counter text, so "Order\n5 min"
						// becomes "Order"; a null or empty text is passed as it is.
						CharSequence title = listAdapter != null ? listAdapter.getFirstCounterText() : null;
						dialog.setTitle(!StringUtils.isEmpty(title) ? title.toString().split("\n")[0] : title);
						GeoPoint[] points = screenState.getPoints();
						if (points != null && points.length > 0)
						{
							// The map is centred on the first point only.
							dialog.setLocation(points[0].getLatitude(), points[0].getLongitude());
						}
						dialog.setMapSettings(screenState.mapSettings);
						locationDialogRef = new WeakReference<>(dialog);
						// Added to the back stack, so Back removes the dialog again.
						getChildFragmentManager().beginTransaction().add(R.id.cl_extra_content, dialog, null).addToBackStack(null).commit();
					}
					if (locationDialogRef != null)
					{
						locationDialogRef.get().refresh();
					}
					// The list and the map button stay hidden until showListAfterDialog restores
					// them.
					listView.setVisibility(View.GONE);
					mapView.setVisibility(View.GONE);
					extraContent.setVisibility(View.VISIBLE);
				} else
				{
					ReportingToggle.send(new PermissionRequest(IdGenerator.nextInt(),
							new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" },
							getString(R.string.request_permission_for__location), new String[0]));
				}
			}
		} catch (Exception e)
		{
			ErrorReporter.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u043e\u0442\u043e\u0431\u0440\u0430\u0436\u0435\u043d\u0438\u0438 \u043a\u0430\u0440\u0442\u044b", e);
		}
	}

	@Override
	protected void onChoicesUpdated()
	{
		// Clears the adapter's cached rows before the base class reacts to the new choices.
		if (listAdapter != null)
		{
			listAdapter.clearCache();
		}
		super.onChoicesUpdated();
	}

	@Override
	protected void onLayoutChanged()
	{
		if (listAdapter != null)
		{
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView()
	{
		// The adapter is stopped and dropped with the view; onCreateView builds a new one.
		if (listAdapter != null)
		{
			listAdapter.stop();
			listAdapter = null;
		}
		super.onDestroyView();
	}

	@Override
	protected void bindViews(View root)
	{
		// The command bar is assigned before the base class binds the views.
		commandBar = (LinearLayout) root.findViewById(R.id.ll_buttons);
		super.bindViews(root);
	}

	@Override
	protected View findPrimaryButton(View root)
	{
		return root.findViewById(R.id.b_first_command);
	}

	@Override
	public void onStart()
	{
		// Registers only when the radius is positive; onStop unregisters under the same condition,
		// so the calls stay paired.
		if (ServerConfig.getInstance().autoMapRadius > 0)
		{
			LocationTracker.register(this);
		}
		super.onStart();
	}

	@Override
	protected View findSecondaryButton(View root)
	{
		return root.findViewById(R.id.b_second_command);
	}

	@Override
	public void onStop()
	{
		if (ServerConfig.getInstance().autoMapRadius > 0)
		{
			LocationTracker.unregister(this);
		}
		super.onStop();
	}

	@Override
	protected View findThirdButton(View root)
	{
		// The third and fourth buttons and labels exist only when the screen has extra commands;
		// otherwise null is returned.
		return !screenState.hasExtraCommands() ? null : root.findViewById(R.id.b_first_command_extra);
	}

	@Override
	protected View findFourthButton(View root)
	{
		return !screenState.hasExtraCommands() ? null : root.findViewById(R.id.b_second_command_extra);
	}

	@Override
	protected View findFirstLabel(View root)
	{
		return root.findViewById(R.id.btnFirstContainer);
	}

	@Override
	protected View findSecondLabel(View root)
	{
		return root.findViewById(R.id.btnSecondContainer);
	}

	@Override
	protected View findThirdLabel(View root)
	{
		return !screenState.hasExtraCommands() ? null : root.findViewById(R.id.first_command_extra_container);
	}

	@Override
	protected View findFourthLabel(View root)
	{
		return !screenState.hasExtraCommands() ? null : root.findViewById(R.id.b_second_command_extra_container);
	}

	@Override
	public void onDestroy()
	{
		ErrorReporter.log("FragmentCustomizingList: onDestroy()");
		super.onDestroy();
	}
}
