/*
 * Supplies the rows of an Android list from a mutable list of ListItem objects, picking a row per
 * item kind: a progress row for header items and for action items still waiting for a result, a
 * digits view for counter items, the item's own extra-info layout, or an inflated row with title,
 * distance, icon and sub-text. In mode 1, or when a counter item has count mode 1, it registers
 * with TaskScheduler as a listener, whose onTick advances counters and, after each minute of
 * server time, shifts every item's tag. Those timed updates and the counter show/hide calls report
 * changes by sending Message2(28, adapterId) through ReportingToggle. updateContent applies add,
 * remove and update records matched by case-insensitive key, placing items by their order field.
 * Row holders are cached by position in viewCache, which is cleared whenever the list is replaced
 * or changed.
 */
package ru.calbeto.taxi.driver.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import ru.calbeto.monitor.Stoppable;
import ru.calbeto.monitor.Subscriber;
import ru.calbeto.monitor.TaskScheduler;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.gps.LocationTracker;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActionItem;
import ru.calbeto.taxi.driver.ui.CommandListener;
import ru.calbeto.taxi.driver.ui.CounterItem;
import ru.calbeto.taxi.driver.ui.CounterListItem;
import ru.calbeto.taxi.driver.ui.Counters;
import ru.calbeto.taxi.driver.ui.ExtraInfo;
import ru.calbeto.taxi.driver.ui.HeaderListItem;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.OrderRecord;
import ru.calbeto.taxi.driver.ui.ScreenState;
import ru.calbeto.taxi.driver.ui.SimpleListItem;
import ru.calbeto.taxi.driver.ui.Updatable;
import ru.calbeto.taxi.driver.ui.controls.CounterViewListener;
import ru.calbeto.taxi.driver.ui.controls.DigitsViewNew;
import ru.calbeto.taxi.driver.util.CommandCodes;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.MarkupText;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.taxi.driver.util.StyledText;
import ru.calbeto.utils.geo.GeoPoint;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * Адаптер настраиваемого списка
 */
public class CustomizingListAdapter extends ArrayAdapter implements Stoppable, Subscriber, Updatable, CounterViewListener
{
	/**
	 * Selects timed behaviour: 1 enables the per-minute tag countdown and duration text in the
	 * sub-text view, and any other value leaves the sub-text empty.
	 */
	int mode;

	/**
	 * The rows actually shown. getCount and getItem read this field, not the list held by
	 * ArrayAdapter. The counter methods, updateTags and getView walk it while holding lock.
	 */
	List items;
	
	/**
	 * Used to fetch the screen state and as the payload of every refresh message.
	 */
	long adapterId;

	Object lock = new Object();

	/**
	 * Server time of the last tag shift, set at construction in mode 1 and reset on each shift.
	 */
	long lastTagUpdate = 0;
	boolean tagsEnabled = false;
	boolean countersEnabled = false;
	/**
	 * Set by stop. From then on isCancelled reports true.
	 */
	boolean destroyed = false;

	Activity activity;
	
	LayoutInflater inflater;

	/**
	 * Screen state for adapterId. When it reports closed, isCancelled returns true.
	 */
	ScreenState dataSource;
	DriverController controller;

	CommandListener listener;

	/**
	 * Zero-height placeholder returned for hidden counters and as the fallback row when building a
	 * view fails.
	 */
	View emptyView;

	/**
	 * Maps a row position to its ViewHolder. Because the key is a position and not an item, any
	 * insert, remove or replacement of items must clear it, or rows would show another item's
	 * view.
	 */
	Hashtable viewCache = new Hashtable();

	/**
	 * Кэш, в котором хранятся оформленные версии заголовков элемента списка
	 */
	HashMap textCache = new HashMap();

	/**
	 * Layout and view ids supplied by the caller. A zero id skips the matching findViewById, and a
	 * zero altLayoutRes turns off the alternate layout.
	 */
	int layoutRes, altLayoutRes, imageId, textId, subTextId, rowLayoutRes, checkTextId, checkBoxId, distanceViewId;
	View progressView;
	ScreenCommandListener appSettings;

	/**
	 * Stores the collaborators and ids, then decides whether periodic updates are needed.
	 * Registration with TaskScheduler happens only here, so a list that gains a count-mode-1
	 * counter later through setItems or updateContent is not ticked.
	 */
	public CustomizingListAdapter(Activity activity, CommandListener listener, DriverController controller,ScreenCommandListener appSettings, int layoutRes, 
			int altLayoutRes, int imageId, int textId, int subTextId, int rowLayoutRes, int checkTextId, int checkBoxId, List items, long adapterId, int mode)
	{
		// ArrayAdapter receives items too, but every lookup in this class goes through the items
		// field.
		super(activity, layoutRes, items);
		
		this.mode = mode;
		this.items = items;
		this.adapterId = adapterId;
		dataSource = ServiceManager.getInstance().getScreen(adapterId);
		this.activity = activity;
		inflater = this.activity.getLayoutInflater();
		this.controller = controller;
		this.appSettings = appSettings;
		this.listener = listener;
		
		emptyView = new ViewStub(this.activity);
		
		progressView = inflater.inflate(R.layout.indeterminated_progress_item, null);

		this.layoutRes = layoutRes;
		this.altLayoutRes = altLayoutRes;
		this.imageId = imageId;
		this.textId = textId;
		this.subTextId = subTextId;
		this.rowLayoutRes = rowLayoutRes;
		this.checkTextId = checkTextId;
		this.checkBoxId = checkBoxId;

		//запоминаем серверное время создания адаптера
		if(this.mode == 1)
		{
			// Tags count from the server time at creation, so the first shift comes on the first
			// tick more than a minute later.
			lastTagUpdate = ServerConfig.getInstance().getServerTime();	
			tagsEnabled = true;
		}
		
		if(this.items != null)
		{
			// Stops at the first counter item with count mode 1. Counters in other modes do not
			// enable updateCounters.
			for (Iterator iterator = this.items.iterator(); iterator.hasNext();) 
			{
				ListItem li = (ListItem) iterator.next();
				
				if(li instanceof CounterListItem)
				{
					CounterItem ci = ((CounterListItem)li).getCounter();
					if(ci.getCountMode() == 1)
					{
						countersEnabled = true;
						break;
					}
				}
			}
		}
		
		// Adapters that need neither tags nor counters never register as a listener, and onTick
		// does nothing for them.
		if(tagsEnabled || countersEnabled)
			TaskScheduler.getInstance().addListener(this);
		
	}

	public CustomizingListAdapter(Activity activity, CommandListener listener, DriverController controller,ScreenCommandListener appSettings, int layoutRes, 
			int imageId, int textId, int subTextId, int rowLayoutRes, int checkText, int checkBox, List items, long adapterId, int mode)
	{
		// Passes 0 as altLayoutRes, so adapters built this way always inflate layoutRes for
		// ordinary rows.
		this(activity, listener, controller, appSettings, layoutRes, 0, imageId, textId, subTextId, rowLayoutRes, checkText, checkBox, items, adapterId, mode);
	}

	// Вернуть по коду иконки соответствующий ключ ресурса
	short iconIdFor(int index)
	{
		if (1 == index)
			return 21004;

		if (2 == index)
			return 21005;

		if (3 == index)
			return 21006;

		return 0;
	}

	/**
	 * Plain titles are set directly. Titles with markup are parsed once, and the resulting
	 * StyledText is cached under the ListItem object. updateContent drops that entry when an
	 * item's text changes, so the next bind parses the new text.
	 */
	private void bindTitle(ViewHolder viewHolder, ListItem listItem)
	{
		StyledText st;
		if (!MarkupText.hasTags(listItem.toString()))
		{
			//обычная строка без форматирования
			viewHolder.title.setText(listItem.toString());
		} else
		{
			//в данной строке имеется форматирование
			//разобранные строки кэшируем, чтобы не разбирать их повторно
			st = (StyledText) textCache.get(listItem);
			if(st == null)
			{
				st = MarkupText.parse(listItem.toString());
				textCache.put(listItem, st);
			} 
			viewHolder.title.setText(st.buildSpannable());
			
		}		
	}

	// Заполнить информацию о дистанции до текущего объекта
	private void bindDistance(ViewHolder viewHolder, ListItem listItem)
	{
		// Rows whose layout has no distance view skip this step.
		if (null == viewHolder.distance)
			return;

		// The distance is hidden when the item has no location, and also when the device location
		// is empty.
		if (GeoPoint.isEmpty(listItem.getLocation()))
		{
			viewHolder.distance.setVisibility(View.GONE);
		} else
		{
			GeoPoint location = LocationTracker.getLocation();
			if (!GeoPoint.isEmpty(location))
			{
				String distance;
				// The distance from the current device location to the item is formatted by
				// StringUtils.formatNumber with 2 as its second argument, then followed by a space
				// and the short kilometre label.
				distance = StringUtils.formatNumber(GeoUtils.distance(listItem.getLocation().latitude, listItem.getLocation().longitude,
						location.latitude, location.longitude), 2) + " " + activity.getString(R.string.km_short);
				viewHolder.distance.setVisibility(View.VISIBLE);
				viewHolder.distance.setText(distance);
			} else
				viewHolder.distance.setVisibility(View.GONE);

		}
	}

	/**
	 * In mode 1 the item's tag 0 is read as minutes and shown as a duration. For example, a tag of
	 * 5 gives 5*60*1000 = 300000 ms. The product is an int, so it stays exact only for tags up to
	 * 35791. In any other mode the sub-text is cleared to an empty string.
	 */
	protected void bindCounterText(int mode, ViewHolder viewHolder, ListItem listItem) 
	{
		if(viewHolder.counter != null)
		{
			String display = "";
			if(mode == 1)
			{
				int tag = listItem.getTag(0);
				display = StringUtils.formatDuration(activity, tag * 60 * 1000, true);
			}
			
			viewHolder.counter.setText(display);
		}
	}

	@Override
	public void stop()
	{
		try
		{
			// Only raises the flag. Whatever is subscribed stays subscribed until isCancelled is
			// next asked.
			destroyed = true;
		} catch (Exception e)
		{
			ErrorReporter2.reportError("Ошибка при уничтожении адаптера списка", e);
		}
	}

	@Override
	public void sendCommand(byte command, int value)
	{
		// Converts the raw byte code with CommandCodes.fromCode and forwards it with its value to
		// the screen command listener.
		appSettings.onCommand(CommandCodes.fromCode(command), value);
	}

	/**
	 * The position counts every item, not only counters, so nothing happens unless the item at
	 * that exact position is a CounterListItem. State 3 is the state getView treats as hidden, and
	 * it then returns emptyView for that row.
	 */
	@Override
	public void hideCounterAt(int position)
	{
		try
		{
			synchronized (lock)
			{
				Iterator i = items.iterator();
				int j = 0;
				while (i.hasNext())
				{
					ListItem listItem = (ListItem) i.next();
					if(listItem instanceof CounterListItem && j == position)
					{
						((CounterListItem)listItem).getCounter().setState((byte) 3);
						((CounterListItem)listItem).setView(null);
						// Asks for a list refresh by message instead of calling
						// notifyDataSetChanged directly.
						ReportingToggle.send(new Message2(28, adapterId)); // Обновить список
						break;
					}
					j++;
				}
			}
		} catch (Exception e)
		{
			ErrorReporter2.reportError("Ошибка при скрытии счётчика (2)", e);
		}
	}

	/**
	 * Same as hideCounterAt, but the counter is found by object identity instead of by position.
	 */
	@Override
	public void hideCounter(CounterItem ci)
	{
		try
		{
			synchronized (lock)
			{
				Iterator i = items.iterator();
				while (i.hasNext())
				{
					ListItem listItem = (ListItem) i.next();
					if(listItem instanceof CounterListItem)
					{
						CounterItem item = ((CounterListItem)listItem).getCounter(); 
						if (item == ci)
						{
							item.setState((byte) 3);
							((CounterListItem)listItem).setView(null);
							ReportingToggle.send(new Message2(28, adapterId)); // Обновить список
							break;
						}
					} 
				}
			}
		} catch (Exception e)
		{
			ErrorReporter2.reportError("Ошибка при скрытии счётчика (1)", e);
		}
	}

	/**
	 * Marks the counter at the given list position as shown (state 0). When its type differs from
	 * the type of ci, the taximeter fare is set to 4.
	 */
	@Override
	public void showCounter(CounterItem ci, int position)
	{
		try
		{
			synchronized (lock)
			{
				Iterator i = items.iterator();
				int j = 0;
				while (i.hasNext())
				{
					ListItem listItem = (ListItem) i.next();
					if(listItem instanceof CounterListItem && j == position)
					{
						CounterItem item = ((CounterListItem)listItem).getCounter(); 

						item.setState((byte) 0); //показываем текущий счетчик
	
						if (item.getType() != ci.getType()) // Выключить предыдущий режим
						{
							controller.getTaximeter().setFare(4);
						}

						ReportingToggle.send(new Message2(28, adapterId)); //обновляем список
						break;
					}
					else
						j++;
				}
			}
		} catch (Exception e)
		{
			ErrorReporter2.reportError("Ошибка при отображении счётчика", e);
		}
	}

	/**
	 * Counters are advanced before tags. Each step sends its own refresh message when something
	 * changed.
	 */
	@Override
	public void onTick()
	{
		if(countersEnabled)
			updateCounters();
		if(tagsEnabled)
			updateTags();
	}

	@Override
	public void setFare(int fare)
	{
		controller.getTaximeter().setFare(fare);
	}

	/**
	 * Calls update on every counter. A single refresh message is sent for the whole pass if any
	 * update returned true. Failures here go to logError instead of reportError.
	 */
	protected void updateCounters()
	{
		if(countersEnabled)
			try
			{
				if(DebugFlags.isEnabled())
					ErrorReporter.trace("TIC UpdateCounters");
				boolean changed = false;
				synchronized (lock)
				{
					Iterator i = items.iterator();
					while (i.hasNext())
					{
						ListItem listItem = (ListItem) i.next();
						if(listItem instanceof CounterListItem)
						{
							CounterItem item = ((CounterListItem)listItem).getCounter(); 
							
							if(item.update(activity))
							{
								changed = true;
							}
						}
					}
				}
		
				if(changed)
					ReportingToggle.send(new Message2(28, adapterId)); // Обновить список			
				
			}catch (Exception e)
			{
				ErrorReporter2.logError("Ошибка в процессе обновления счётчиков", e);			
			}
	}

	@Override
	public boolean isCancelled()
	{
		// Evaluated as destroyed || (dataSource != null && dataSource.isClosed()), so a missing
		// screen state alone does not cancel.
		return destroyed || dataSource != null && dataSource.isClosed();
	}

	@Override
	public int getPeriod()
	{
		// The tick period given to the scheduler. Tag shifts still wait for more than 60000 ms of
		// server time between them.
		return 5000;
	}

	/**
	 * Math.abs makes a server clock jump of over a minute in either direction trigger a shift.
	 * Because lastTagUpdate is set to the current time rather than moved forward by 60000, the
	 * steps can drift. For example, a shift found at 65000 ms after the last one sets the next
	 * threshold at 125000 ms, not 120000 ms.
	 */
	protected void updateTags()
	{
		if(tagsEnabled)
		{
			if(DebugFlags.isEnabled())
				ErrorReporter.trace("TIC UpdateTags");
			boolean changed = false;
			try
			{
				if (mode == 1)
				{
					long curServerTime = ServerConfig.getInstance().getServerTime();
	
					if (Math.abs(curServerTime - lastTagUpdate) > 60 * 1000L)
					{
						lastTagUpdate = curServerTime;
	
						//в цикле перебираем все элементы списка и меняем их теги для подсчёта времени
						synchronized (lock)
						{
							Iterator i = items.iterator();
							while (i.hasNext())
							{
								ListItem li = (ListItem) i.next();
								// Calls changeTag(-1) on every item, whatever its type, and marks
								// the list as changed even when it is empty.
								li.changeTag(-1);
							}
							changed = true;
						}
					}
				}
				if(changed)
					ReportingToggle.send(new Message2(28, adapterId)); // Обновить список			
			} catch (Exception e)
			{
				ErrorReporter2.logError("Ошибка в процессе обновления поля tag", e);
			}
		}
	}

	@Override
	public int getCount()
	{
		if (dataSource instanceof Counters) {}
		// Counts this.items, which setItems may replace; ArrayAdapter keeps the first list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Indexes the items field, so it stays consistent with getCount after setItems.
		return items.get(position);
	}

	public List getItems()
	{
		return items;
	}
	/**
	 * Replaces the list wholesale and drops every cached row. This does not touch the
	 * ArrayAdapter's own list, and it does not start tag or counter ticking.
	 */
	public void setItems(Vector items)
	{
		this.items = items;
		viewCache.clear();
		notifyDataSetChanged();
	}

	/**
	 * Applies a batch of change records in order, then clears the view cache and notifies once if
	 * anything changed. An empty or null batch returns before the header cleanup runs.
	 */
	@SuppressWarnings("unchecked")
	public void updateContent(Vector changes)
	{
		if (DebugFlags.isEnabled())
			ErrorReporter.log("Adapter_CustomizingList.updateContent");
		
		if (null == changes || 0 == changes.size())
			return;
		
		boolean changed = false;
		
		if (items.size() > 0)
		{
			// Walks backwards so that removing an item does not shift the indexes still to be
			// visited. Header-key items are removed here, but counter items are kept.
			for (int i = items.size() - 1; i >= 0; i--)//Очистка заголовков, которые уже не используются
			{
				//элементы CounterListItem не удаляем
				if (StringUtils.isHeaderKey(((ListItem) items.get(i)).getKey()) && !(items.get(i) instanceof CounterListItem))
				{
					items.remove(i);
					changed = true;
				}
			}
		}
		for (Enumeration e = changes.elements(); e.hasMoreElements();)
		{
			OrderRecord or = (OrderRecord) e.nextElement();
			switch (or.flags)
			{
				case 0: // добавление
					// Plain assignment, not OR. applyAddUpdate returns true on every path, so
					// changed always ends up true here.
					changed = applyAddUpdate(or);
					break;
				case 1: // удаление
					if (DebugFlags.isEnabled())
						ErrorReporter.log("AppViewCustomizing_List.UpdateItems.UpdateType_Remove: " + or.name);
					// Only the first item whose key matches, ignoring case, is removed. Unknown
					// keys are ignored.
					for (int i = 0; i < items.size(); i++)
					{
						if (or.name.equalsIgnoreCase(((ListItem) items.get(i)).getKey()))
						{
							items.remove(i);
							changed = true;
							break;
						}

					}
					break;
				case 2: // обновление
				{
					if (DebugFlags.isEnabled())
						ErrorReporter.log("AppViewCustomizing_List.UpdateItems.UpdateType_Update: " + or.name);
					boolean updated = false;

					for (int i = 0; i < items.size(); i++)
					{
						if (or.name.equalsIgnoreCase(((ListItem) items.get(i)).getKey()))
						{
							ListItem oldItem = (ListItem) items.get(i);
							// The new text comes from a fresh item built by toItem. Dropping the
							// cached StyledText forces bindTitle to parse the new text.
							oldItem.text = or.toItem().text; // внимание - ключ всё ещё старый
							textCache.remove(oldItem);
							changed = true;
							updated = true;

							// An order of -1 means keep the current position. Otherwise the item
							// goes before the first one whose order is at least or.index. This
							// assumes items are sorted by order.
							if (or.index != -1 && oldItem.getOrder() != or.index)
							{
								// Переместить элемент на требуемую позицию
								items.remove(i);
								boolean moved = false;
								// Example: orders [1, 3, 5] and an index of 4. The item is taken
								// out, then inserted before the item with order 5. The item's own
								// order field is not changed.
								for (int j = 0; j < items.size(); j++)
								{
									if (((ListItem) items.get(j)).getOrder() >= or.index)
									{
										items.add(j, oldItem);
										moved = true;
										break;
									}
								}
								// No later item was found, so the item goes to the end.
								if (!moved)
									items.add(oldItem);
							}

							break;
						}
					}
					// An update for a key that is not in the list falls back to an add.
					if (!updated && applyAddUpdate(or))
						changed = true;
					break;
				}
				default:
					// Unknown flag values are only logged when debugging, and the loop moves on to
					// the next record.
					if (DebugFlags.isEnabled())
						ErrorReporter.log("Adapter_CustomizingList.updateContent Получен неподдерживаемый тип обновления настраиваемого списка: "
								+ (int) or.flags);
					break;
			}
		}

		if (changed)
		{
			viewCache.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces any item with the same key, ignoring case, then inserts a new item built by toItem
	 * before the first item whose order is at least or.index. Example: orders [0, 2, 4] and a new
	 * key with index 2. The first loop ends at 3, the second stops at position 1, and the new item
	 * is inserted there. An index of -1 copies the replaced item's order into or.index, which
	 * changes the record itself. If no item was replaced, the new item is appended.
	 */
	private boolean applyAddUpdate(OrderRecord or)
	{
		int insertAtPosition = 0;

		if (DebugFlags.isEnabled())
			ErrorReporter.log("AppViewCustomizing_List.UpdateItems.UpdateType_Add: " + or.name);

		Boolean inserted = false;

		// Если такой объект уже есть - удалить его
		for (insertAtPosition = 0; insertAtPosition < items.size(); insertAtPosition++)
		{
			if (or.name.equalsIgnoreCase(((ListItem) items.get(insertAtPosition)).getKey())) // Если такой объект
			// уже есть
			{
				if (or.index == -1) // Если не указана позиция добавленного элемента
					or.index = ((ListItem) items.get(insertAtPosition)).getOrder(); // Установить ту же
				// позицию что и у
				// заменяемой
				items.remove(insertAtPosition);
				inserted = true;
				break;
			}
		}

		// For an index below -1 this search is skipped, and the position left by the first loop is
		// used: the replaced item's old slot, or the end of the list.
		if (or.index >= 0) // Если указана позиция добавленного элемента - т.е. легитимно
		{
			// Определить позицию для вставки
			for (insertAtPosition = 0; insertAtPosition < items.size(); insertAtPosition++)
			{
				if (((ListItem) items.get(insertAtPosition)).getOrder() >= or.index)
					// Найден объект у которого позиция заведомо больше чем позиция вставляемого
					// ( при условии
					// что все элементы сортированы по этому полю)
					break;
			}
		}

		// When no item has an order at least as large, insertAtPosition equals the list size and
		// the new item is appended.
		if (insertAtPosition < items.size() && or.index != -1) // Нужно добавание в составе уже заданного
		// порядка объектов ( в общий случае
		// это может быть вставка в конец ++ или
		// ++ вставка в начало)
		{
			items.add(insertAtPosition, or.toItem());
			return inserted = true; // изменения произошли
		} else
		// Очевидно добавление в конец списка
		{
			items.add(or.toItem());
			return inserted = true; // изменения произошли
		}
	}

	/**
	 * Holders are looked up only when they are created, so this must be set before getView builds
	 * rows. Holders that are already cached keep their earlier lookup.
	 */
	public void setDistanceViewId(int distanceViewId)
	{
		this.distanceViewId = distanceViewId;
	}

	/**
	 * Returns the title of the first counter in state 0 or 1, or an empty string when there is
	 * none or an error occurs.
	 */
	public CharSequence getFirstCounterText()
	{
		try
		{
			synchronized (lock)
			{
				Iterator i = items.iterator();
				while (i.hasNext())
				{
					ListItem listItem = (ListItem) i.next();
					if(listItem instanceof CounterListItem)
					{
						CounterItem item = ((CounterListItem)listItem).getCounter(); 
						if(item != null && (item.getState() == 0 || item.getState() == 1))
							return item.getTitle();
					}
				}
			}
		} catch (Exception e)
		{
			ErrorReporter2.reportError("Ошибка при скрытии счётчика (2)", e);
		}
		return "";
	}
	
	/**
	 * Ignores convertView and reuses its own per-position holders. The cache is read before taking
	 * lock. Header and action rows are not cached, and hidden counters return the shared
	 * emptyView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View resultView;
		ViewHolder viewHolder = null;
		
		if(viewCache.containsKey(position))
			viewHolder = (ViewHolder) viewCache.get(position);
		
		try
		{
			synchronized (lock)
			{
				ListItem item = (ListItem) items.get(position);
				
				if(item instanceof HeaderListItem)
				{
					// Reports the header's list id and parameter as pending, then returns a new
					// progress row on every call.
					listener.markPending(((HeaderListItem)item).getListId(), ((HeaderListItem)item).getParam());
					item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
					return item.view;
				}

				if(item instanceof ActionItem)
				{
					if(!((ActionItem) item).hasResult())//если нет данных по результатам команды
					{
						// A null result means the data is not available yet, so a progress row is
						// shown. A non-null result is stored on the item, so later calls skip this
						// lookup.
						CommandResult cr = listener.resolveOrQueue(((ActionItem) item).getListId(), ((ActionItem) item).getKey(), ((ActionItem) item).getFallback());
						if(cr == null)
						{
							item.view = inflater.inflate(R.layout.indeterminated_progress_item, parent, false);
							return item.view;
						}
						else
							((ActionItem)item).setResult(cr);
					}
				}
				
				if (item instanceof CounterListItem)
				{
					CounterItem ci = ((CounterListItem)item).getCounter();
					if(ci.getState() == 3)
						return emptyView;
					else
					{
						FrameLayout fl = null; 
						
						// The DigitsViewNew is kept as the frame's tag so that a cached holder can
						// recover it later. The view is bound to the counter only when it is
						// created.
						if(viewHolder == null)
						{
							viewHolder = new ViewHolder();
							if(fl == null)
							{
								fl = new FrameLayout(activity);
								fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
								DigitsViewNew dv = new DigitsViewNew(this, activity, fl);
								dv.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
								dv.bind(ci, this);
								fl.setTag(dv);
							}
							viewHolder.view = fl;
							viewCache.put(position, viewHolder);
						}else
							fl = (FrameLayout)viewHolder.view;
						
						DigitsViewNew dv = (DigitsViewNew) fl.getTag();
						// Reloads the displayed value from the counter on every call, so a refresh
						// message is enough to update the digits.
						dv.setValue(dv.counter.getValue(activity));
						return fl;
					}
				}else if (item.getExtraInfo() != null)
				{
					// The layout comes from the item's ExtraInfo. The title view is looked up
					// again on every call, and then ExtraInfo binds its own fields into the row.
					ExtraInfo eInfo = item.getExtraInfo();
					if (viewHolder != null)
					{
						resultView = viewHolder.view;
					} else
					{
						viewHolder = new ViewHolder();
						resultView = inflater.inflate(eInfo.getLayoutId(), parent, false);
						viewHolder.view = resultView;
						viewCache.put(position, viewHolder);

					}
					viewHolder.title = (TextView) resultView.findViewById(textId);
					bindTitle(viewHolder, item);
					eInfo.bind(resultView);
				}else
				{
					if (viewHolder == null)
					{
						viewHolder = new ViewHolder();
						
						if(item instanceof SimpleListItem)
						{
							// Checkable rows use rowLayoutRes, with checkTextId as the title. The
							// checkbox keeps its position as a tag.
							viewHolder.view = inflater.inflate(rowLayoutRes, null, true);
							
							if (0 != checkTextId)
								viewHolder.title = (TextView) viewHolder.view.findViewById(checkTextId);

							if(0 != checkBoxId)
							{
								viewHolder.checkBox = (CheckBox)viewHolder.view.findViewById(checkBoxId);
								viewHolder.checkBox.setTag(position);
							}
						}else
						{
		
							// Items with an empty key or the key "0" get the alternate layout, but
							// only when one was supplied.
							if ((0 != altLayoutRes) && (StringUtils.isEmpty(item.getKey()) || (item.getKey().equalsIgnoreCase("0"))))	
								viewHolder.view = inflater.inflate(altLayoutRes, null, true);
							else
								viewHolder.view = inflater.inflate(layoutRes, null, true);

							if (0 != textId)
								viewHolder.title = (TextView) viewHolder.view.findViewById(textId);
		
							if (0 != distanceViewId)
								viewHolder.distance = (TextView) viewHolder.view.findViewById(distanceViewId);
		
							if (0 != imageId)
								viewHolder.icon = (ImageView) viewHolder.view.findViewById(imageId);
							
							if(0 != subTextId)
								viewHolder.counter = (TextView) viewHolder.view
									.findViewById(subTextId);
						}	

						viewCache.put(position, viewHolder);
					}
					resultView = viewHolder.view;

					if (null != viewHolder.title)
					{
						bindTitle(viewHolder, item);
					}

					if (null != viewHolder.distance)
						bindDistance(viewHolder, item);

					if (null != viewHolder.icon)
					{
						// Positive icon indexes load an image through iconIdFor, and others hide
						// the icon. A hidden icon is never made visible again on a reused holder.
						if (0 < item.getIconIndex())
							viewHolder.icon
									.setImageBitmap(StringResources.getImage(activity, iconIdFor(item.getIconIndex()), null));
						else
							viewHolder.icon.setVisibility(View.GONE);
					}
					
					// Checkable rows show their checked flag. All other rows get the
					// mode-dependent sub-text.
					if(item instanceof SimpleListItem)
					{
						if(viewHolder.checkBox != null)
							viewHolder.checkBox.setChecked(((SimpleListItem)item).checked);
					}else
						bindCounterText(mode, viewHolder, item);
				}
			}
		}catch (Exception e) 
		{
			ErrorReporter2.reportError("Ошибка при получении представления для элемента списка", e);
			// After an error, returns the cached row for this position if there is one, otherwise
			// the empty placeholder.
			resultView = viewHolder != null ? viewHolder.view : emptyView;
		}
		
		return resultView;
	}

	/**
	 * Forces every row to be rebuilt from scratch on the next layout pass.
	 */
	public void clearCache()
	{
		viewCache.clear();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}
}
