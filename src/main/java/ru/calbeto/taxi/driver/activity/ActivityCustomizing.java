/*
 * Hosts one server-defined screen (an AppView) in a two-tab activity: a "status" tab holding a
 * fragment built from the view's type, and a "menu" tab holding a grid of the view's commands.
 * onCreate reads the view id from the launching intent, fetches the AppView from ServiceManager
 * and builds both tabs. onStart then shows the current tab, and the status fragment is created
 * lazily the first time it is needed. Taps and key commands go through selectItem or sendCommand
 * into handleCommandCode, which handles them locally, selects a list item, or dispatches them to
 * the service. Closing calls finish() and then ServiceManager.removeView, and selection results go
 * back to the caller in an Intent.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.util.CommandCodes;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.fragments.AbstractCommandScreen;
import ru.calbeto.taxi.driver.fragments.AlertFragment;
import ru.calbeto.taxi.driver.fragments.BaseFragment;
import ru.calbeto.taxi.driver.fragments.CustomizingListFragment;
import ru.calbeto.taxi.driver.fragments.FormFragment;
import ru.calbeto.taxi.driver.fragments.GridMenuController;
import ru.calbeto.taxi.driver.fragments.InputQueryFragment;
import ru.calbeto.taxi.driver.fragments.MenuCallback;
import ru.calbeto.taxi.driver.fragments.OrderPricingFragment;
import ru.calbeto.taxi.driver.fragments.StandardMessagesFragment;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AddressEditor;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.DialogView;
import ru.calbeto.taxi.driver.ui.FormView;
import ru.calbeto.taxi.driver.ui.HeaderListItem;
import ru.calbeto.taxi.driver.ui.InputQueryView;
import ru.calbeto.taxi.driver.ui.ItemView;
import ru.calbeto.taxi.driver.ui.ListItem;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.ui.ResourceIconMapper;
import ru.calbeto.taxi.driver.ui.ScreenState;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;

public class ActivityCustomizing extends ActivityBase implements MenuCallback, ActivityListener {

    TabHost tabHost;
    AppView appView;
    /**
     * Id of the shown screen, read from the "id_view" intent extra (-1 when missing);
     * finishWithResult sends it back in the result intent.
     */
    long viewId;
    /**
     * Static, so the chosen tab survives recreation and is shared by every instance, subclass
     * included; empty means "status" is used.
     */
    static String currentTab = "";
    /**
     * Fragment for the status tab; null until showTab builds it, and a null value makes showTab
     * build it again.
     */
    BaseFragment content;
    GridMenuController menuGrid;
    /**
     * lastCommandId and lastCommandTime let selectItem ignore a repeat of the same command; a time
     * of 0 means no command has run yet.
     */
    int lastCommandId;
    long lastCommandTime;

    /**
     * Asks the service to reload the view before the tabs are built; both tab headers use the same
     * layout and only differ in icon, text and content frame.
     */
    private void initContent() {
        ErrorReporter.info("ActivityCustomizing: initContent()");
        if (appView != null) {
            loadView(appView.getViewId());
        }
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        LayoutInflater inflater = getLayoutInflater();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("status");

        View linearLayout = inflater.inflate(R.layout.tab_header_item_v2, null);
        TextView tv = (TextView) linearLayout.findViewById(R.id.thi_text);
        ImageView img = (ImageView) linearLayout.findViewById(R.id.img);
        img.setImageResource(R.drawable.tab_header_item__status_v2);
        tv.setText(getText(R.string.tab_name__status));

        tabSpec.setIndicator(linearLayout);
        tabSpec.setContent(R.id.tab1);
        tabHost.addTab(tabSpec);

        tabSpec = tabHost.newTabSpec("menu");

        linearLayout = inflater.inflate(R.layout.tab_header_item_v2, null);
        tv = (TextView) linearLayout.findViewById(R.id.thi_text);
        img = (ImageView) linearLayout.findViewById(R.id.img);
        img.setImageResource(R.drawable.tab_header_item__menu_v2);
        tv.setText(getText(R.string.tab_name__menu));

        tabSpec.setIndicator(linearLayout);
        tabSpec.setContent(R.id.tab2);

        tabHost.addTab(tabSpec);
        tabHost.setOnTabChangedListener(new CustomizingTabListener(this));
        // The grid gets this activity as its MenuCallback, so it fills itself from getItems and
        // reports taps through selectItem.
        menuGrid = new GridMenuController(this, (GridCellsView) findViewById(R.id.menu_items),
                R.layout.grid_item_for_command_v2, (LinearLayout) findViewById(R.id.menu_scroll_buttons),
                findViewById(R.id.menu_button_left), findViewById(R.id.menu_button_right), this, new ResourceIconMapper(this));

        // Restores the stored tab, falling back to "status" when none is stored yet, then stores
        // back the tag the TabHost actually shows.
        tabHost.setCurrentTabByTag(StringUtils.isEmpty(currentTab) ? "status" : currentTab);
        currentTab = tabHost.getCurrentTabTag();
    }

    /**
     * Decides whether list-code commands are hidden from the menu. A view with no items is
     * closable. With items, it is closable only if it is not fixed and has other than exactly one
     * item, or has one item that is a HeaderListItem. Example: three items on an unfixed view
     * gives true, so list commands are removed; one plain ListItem gives false, so they stay and
     * act on that item.
     */
    private boolean isAppViewClosable() {
        if (appView == null) {
            return true;
        }
        Vector items = appView.getItems();
        return items == null || ((items.size() != 1 || (items.elementAt(0) instanceof HeaderListItem)) && !appView.isFixed());
    }

    private BaseFragment createFormFragment(FormView formView) {
        FormFragment contentFragment = new FormFragment(formView, this, null, this, this);
        // The fragment is created first, and only then is the form's enabled flag cleared.
        formView.enabled = false;
        return contentFragment;
    }

    private BaseFragment createGroupFragment(AddressEditor elements) {
        return new CustomizingListFragment(elements, this, null, this, this);
    }

    private BaseFragment createListFragment(InputQueryView query) {
        return new InputQueryFragment(query, this, this, this);
    }


    private BaseFragment createPanelFragment(PanelView panelView) {
        return new OrderPricingFragment(panelView, this, this, this);
    }

    private AbstractCommandScreen createItemFragment(ItemView itemView) {
        return new AlertFragment(itemView, this, this);
    }

    private AbstractCommandScreen createDialogFragment(DialogView dialogView) {
        return new StandardMessagesFragment(dialogView, this, this, this);
    }

    /**
     * Hides the tab strip and forces the status tab when the view has zero to two commands.
     * Example: 2 commands hides the tabs; 3 shows them. A null vector counts as non-empty and
     * leaves the tabs visible.
     */
    private void updateTabs(Vector commands) {
        boolean empty = true;
        if (commands == null || commands.size() > 2) {
            empty = false;
        }
        if (empty) {
            tabHost.setCurrentTabByTag("status");
        }
        setTabsHidden(empty);
    }

    /**
     * Works on the vector in place and walks it backwards, so removing an element never shifts one
     * that has not been checked yet.
     */
    private void removeHiddenCommands(Vector commands) {
        if (commands != null && commands.size() > 0) {
            for (int i = commands.size() - 1; i >= 0; i--) {
                Command command = (Command) commands.elementAt(i);
                if (CommandCodes.isListCode(command.id)) {
                    commands.remove(i);
                }
            }
        }
    }

    /**
     * Handles the special codes that this activity acts on itself and returns true for them. Code
     * 7 cancels and closes the view, taking the handler off the bus before closing so no further
     * messages arrive. Code 37 opens the standard-messages dialog with limits from ServerConfig.
     * If the current view is already a DialogView, it returns true without opening a second one.
     */
    private boolean handleKeyCommand(int commandCode, int operationId) {
        String title;
        switch (commandCode) {
            case 7:
                setResult(RESULT_CANCELED);
                unregisterHandler();
                appView.close();
                finish();
                ServiceManager.getInstance().removeView(appView);
                return true;
            case 37:
                if (appView instanceof DialogView) {
                    return true;
                }
                title = getString(R.string.standart_messages);
                DialogView dv = new DialogView(title, new CustomizingMenuList(this), (short) 84,
                        ServerConfig.getInstance().limitO, (short) 85, ServerConfig.getInstance().limitP);
                ServiceManager.getInstance().showDialog(dv);
                return true;
            default:
                // Returning false lets handleCommandCode move on to its later branches. The result
                // is already set to cancelled.
                setResult(RESULT_CANCELED);
                break;
        }
        return false;
    }

    private void setTabsHidden(boolean hidden) {
        View tabs = findViewById(android.R.id.tabs);
        if (tabs != null) {
            if (hidden) {
                tabs.setVisibility(View.GONE);
            } else {
                tabs.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void registerHandler() {
        ServiceManager.getInstance().addHandler(handler);
    }

    protected void unregisterHandler() {
        ServiceManager.getInstance().register(handler, false);
    }

    /**
     * Supplies the menu grid and also has side effects. Hidden commands are removed before
     * updateTabs counts them, so the tab strip reflects only the commands that stay visible. The
     * content screen is then told the list changed.
     */
    @Override
    public Vector getItems() {
        if (appView == null) {
            return new Vector();
        }
        Vector commands = appView.getCommands(this);
        if (isAppViewClosable()) {
            removeHiddenCommands(commands);
        }
        updateTabs(commands);
        if (content instanceof AbstractCommandScreen) {
            ((AbstractCommandScreen) content).onItemsChanged(commands);
        }
        return commands;
    }

    @Override
    public void refreshCommands() {
        menuGrid.refresh();
    }

    /**
     * Runs the command as if it was tapped on this view.
     */
    @Override
    public void sendCommand(int command) {
        onCommand(command, appView.getScreenType());
    }

    @Override
    protected void handleCommand(Message2 m) {
        // The content fragment sees every message first; anything it consumes never reaches the
        // cases below.
        if (content != null && content.handleEvent(m)) {
            return;
        }
        switch (m.type) {
            // A close notice applies only when its Long body equals this view's id; type 12 closes
            // whatever view is shown.
            case 16:
                if (appView != null) {
                    if (((Long) m.body).longValue() == appView.getId()) {
                        setResult(RESULT_CANCELED);
                        finish();
                        ServiceManager.getInstance().removeView(appView);
                    }
                }
                break;
            case 12:
                setResult(RESULT_CANCELED);
                finish();
                ServiceManager.getInstance().removeView(appView);
                break;
            default:
                super.handleCommand(m);
                break;
        }
    }

    /**
     * Runs a tapped menu command unless the same non-special command already ran less than 5000 ms
     * ago. Example: the same id at t=0 runs, at t=3000 it is skipped, and at t=6000 it runs again.
     * Skipped taps do not update the timestamp, so they never extend the window.
     */
    @Override
    public void selectItem(Command item) {
        if (DebugFlags.isEnabled()) {
            ErrorReporter.debug("Отрабатываем команду с id = " + (item == null ? "null" : item.id) +
                                " name = " + (item == null ? "null" : item.title));
        }

        // повторная та же команда в течение 5 секунд не отрабатывается (кроме специальных)
        if (!(item.id == lastCommandId && lastCommandTime > 0 &&
            (System.currentTimeMillis() - lastCommandTime < 5000) && !CommandCodes.isSpecialCode(item.id))) {
            lastCommandId = item.id;
            lastCommandTime = System.currentTimeMillis();

            // A list command on a single-item view sends that item's label as the selection;
            // otherwise it sends an empty selection.
            if (CommandCodes.isListCode(item.id)) {
                if (appView.isSingleItem()) {
                    Vector items = appView.getItems();
                    ListItem singleItem = (ListItem) items.elementAt(0);
                    String singleItemLabel = singleItem.getLabel();
                    onSelection(new String[]{singleItemLabel}, item.id, appView.getScreenType());
                } else {
                    onSelection(new String[]{}, item.id, appView.getScreenType());
                }
            } else {
                onCommand(item.id, appView.getScreenType());
            }
            // After running a command the activity goes back to the status tab.
            tabHost.setCurrentTabByTag("status");
        }
    }

    /**
     * Устанавливает результат выбора для View, закрывает активити и уведомляет сервис, что View удален.
     */
    void finishWithResult(String[] selection, int commandId, int operationId, int listId) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("is_select_result", selection != null);
        resultIntent.putExtra("id_view", viewId);
        if (selection != null) {
            resultIntent.putExtra("selected_items", selection);
        }
        resultIntent.putExtra("command_id", commandId);
        resultIntent.putExtra("operation_id", operationId);
        resultIntent.putExtra("list_id", listId);
        setResult(RESULT_OK, resultIntent);
        // The handler comes off the bus before the view is closed and removed, so no late messages
        // reach a finishing activity.
        unregisterHandler();
        appView.close();
        finish();
        ServiceManager.getInstance().removeView(appView);
    }

    /**
     * Checks run in a fixed order: the base class first, then special codes that handleKeyCommand
     * accepts, then commands the view handles itself, then list codes, and finally a dispatch to
     * the service. A special code that handleKeyCommand rejects continues to the later branches
     * with a cancelled result already set. Except in the list-code branch, a non-sticky view whose
     * shouldFinish accepts the code is closed. A list code on a multi-item view returns false and
     * is left to the caller.
     */
    @Override
    protected boolean handleCommandCode(int commandCode, int operationId) {
        if (super.handleCommandCode(commandCode, operationId)) {
            return true;
        } else if (CommandCodes.isSpecialCode(commandCode) && handleKeyCommand(commandCode, operationId)) {

            if (!appView.isSticky() && appView.shouldFinish(commandCode)) {
                appView.close();
                finish();
                ServiceManager.getInstance().removeView(appView);
            }
            return true;
        } else if (appView.handlesCommand(commandCode)) {
            if (!appView.isSticky() && appView.shouldFinish(commandCode)) {
                setResult(RESULT_CANCELED);
                unregisterHandler();
                appView.close();
                finish();
                ServiceManager.getInstance().removeView(appView);
            }
            return true;
        } else if (CommandCodes.isListCode(commandCode)) {
            if (appView.isSingleItem()) {
                Vector items = appView.getItems();
                ListItem singleItem = (ListItem) items.elementAt(0);
                String singleItemLabel = singleItem.getLabel();
                onSelection(new String[]{singleItemLabel}, commandCode, appView.getScreenType());
                return true;
            } else {
                return false;
            }
        } else //все остальные команды передаются сервису на обработку
        {
            ServiceManager.getInstance().dispatchRequest(commandCode, operationId);
            if (!appView.isSticky() && appView.shouldFinish(commandCode)) {
                setResult(RESULT_CANCELED);
                appView.close();
                finish();
                ServiceManager.getInstance().removeView(appView);
            }
            return true;
        }
    }

    @Override
    protected boolean sendSelection(String[] selection, int commandId, int operationId) {
        super.sendSelection(selection, commandId, operationId);
        if (appView.isFinished(this)) {
            finishWithResult(selection, commandId, operationId, 0);
        } else {
            updateTabs(appView.getTabs(this));
        }
        return true;
    }

    public void loadView(int viewID) {
        ServiceManager.getInstance().loadView(viewID);
    }

    /**
     * Does nothing after destroy. For "status" it builds the content fragment once, chosen by view
     * type: 1 group, 2 form, 4 input query, 5 dialog, 6 item, 12 panel. An unknown type only warns
     * and leaves content null. Any other tag refreshes the menu grid.
     */
    protected void showTab(String tabTag) {
        if (destroyed) {
            return;
        }
        currentTab = tabTag;
        if ("status".equalsIgnoreCase(tabTag)) {
            if (content == null) {
                if (appView != null) {
                    switch (appView.getType()) {
                        case 1:
                            content = createGroupFragment((AddressEditor) appView);
                            break;
                        case 2:
                            content = createFormFragment((FormView) appView);
                            break;
                        case 6:
                            content = createItemFragment((ItemView) appView);
                            break;
                        case 4:
                            content = createListFragment((InputQueryView) appView);
                            break;
                        case 5:
                            content = createDialogFragment((DialogView) appView);
                            break;
                        case 12:
                            content = createPanelFragment((PanelView) appView);
                            break;
                        default:
                            onWarning("Данный тип представления не поддерживается (AC): " + appView.getClass().toString());
                            return;
                    }
                }
                if (content != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.tab1, content).commit();
                }
            }
        } else {
            menuGrid.refresh();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customizing;
    }

    /**
     * Looks up the screen by the intent's id and returns an empty title when no screen is found.
     */
    @Override
    protected String getTitleText() {
        Intent intent = getIntent();
        long id = intent != null ? intent.getLongExtra("id_view", -1) : -1;
        ScreenState screen = ServiceManager.getInstance().getScreen(id);
        return screen == null ? "":screen.getTitle();
    }

    @Override
    protected String getSubtitleText() {
        return null;
    }

    /**
     * Re-reads grid settings and re-lays out the content before the base start hook runs.
     */
    @Override
    protected void onStartHook() {
        if (menuGrid != null) {
            menuGrid.onSettingsChanged();
        }
        if (content != null) {
            content.requestLayout();
        }
        super.onStartHook();
    }

    /**
     * Вызывается при создании активити. В ней вытаскивается по ID объект запросивший создание окна. Из него создается
     * содержимое окна и кнопки главного меню.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is registered before the checks below, so it is already on the bus on every
        // early return; onDestroy takes it off again.
        super.onCreate(savedInstanceState);
        // Puts this server screen's handler on the bus. The state-view subclass registers it as a
        // floating window, which pauses the main screen's state views.
        registerHandler();
        Intent intent = getIntent();

        if (intent == null) {
            onWarning("Отсутствуют параметры запуска ActivityCustomizing");
            return;
        }
        viewId = intent.getLongExtra("id_view", -1);

        if (viewId == -1) {
            onWarning("Для ActivityCustomizing не задан AppView");
            return;
        }

        // The status frame must exist before the screen is fetched, because showTab later puts the
        // fragment into it.
        FrameLayout layout = (FrameLayout) findViewById(R.id.tab1);
        if (layout == null) {
            onWarning("Отсутствует фрейм для показа содержимого ActivityCustomizing");
            return;
        }

        appView = (AppView) ServiceManager.getInstance().getScreen(viewId);
        if (appView == null) {
            setResult(RESULT_CANCELED);
            finish();
            ServiceManager.getInstance().removeView(appView);
        }
        initContent();
    }

    @Override
    public void onDestroy() {
        ErrorReporter.info("ActivityCustomizing: onDestroy()");
        // Takes the handler off the bus, which ends a floating window's pause too.
        unregisterHandler();
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        ErrorReporter.warn("ActivityCustomizing: onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Consumes the back key (returns true and does nothing) whenever a view is shown that
            // is not blocked, or is blocked but sticky. Other keys, no view, or a blocked
            // non-sticky view go to the base class. If an exception is thrown, it is logged and
            // the key counts as not handled.
            if (keyCode != KeyEvent.KEYCODE_BACK || appView == null || (appView.blocked && !appView.isSticky())) {
                // let the super class do its thing
                return super.onKeyDown(keyCode, event);
            } else {
                return true;
            }
        } catch (Exception ex) {
            ErrorReporter2.reportError("Ошибка события по кнопке: " + keyCode, ex);
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ErrorReporter.info("ActivityCustomizing: onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        ErrorReporter.info("ActivityCustomizing: onStart()");
        // The current tab is shown on each start, before the base start, which builds the status
        // fragment if it is still missing.
        showTab(tabHost.getCurrentTabTag());
        super.onStart();
    }

    @Override
    public void onStop() {
        ErrorReporter.info("ActivityCustomizing: onStop()");
        super.onStop();
    }
}
