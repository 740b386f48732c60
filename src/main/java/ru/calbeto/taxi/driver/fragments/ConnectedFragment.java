/*
 * A three-tab screen (status, areas, menu) for a connected driver. The status tab hosts one child
 * fragment built from the controller's current ScreenState, chosen by the state's type code. The
 * areas tab is driven by a ZoneGridPresenter and the menu tab by a GridMenuController. Incoming
 * messages go through handleEvent and are offered in turn to the base class, the areas grid and
 * the status content, while command and request calls are mostly forwarded to contentListener. The
 * controller must be set through the constructor or initialize before the status tab is selected,
 * since onTabSelected reads it without a null check.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.data.ChoiceGroup;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.stats.EventCounters;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AddressEditor;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.DialogView;
import ru.calbeto.taxi.driver.ui.DriverInfoView;
import ru.calbeto.taxi.driver.ui.FormView;
import ru.calbeto.taxi.driver.ui.InputQueryView;
import ru.calbeto.taxi.driver.ui.ItemView;
import ru.calbeto.taxi.driver.ui.OrderHostActivity;
import ru.calbeto.taxi.driver.ui.ResourceIconMapper;
import ru.calbeto.taxi.driver.ui.ScreenState;
import ru.calbeto.taxi.driver.ui.TaxometerView;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;

public class ConnectedFragment extends BaseFragment implements MenuCallback,
        FragmentCallback, ZoneGridHost, ActivityListener {

    /**
     * Static, so the selected tab tag outlives this instance and is restored by initTabs in a
     * recreated fragment; empty means the status tab.
     */
    static String currentTab = "";
    Notifier logger;
    GridMenuController menuGrid;
    ZoneGridPresenter areasGrid;
    ViewGroup rootView;
    /**
     * Child fragment shown in R.id.tab1; null until onTabSelected builds it, and reset to null by
     * onCurrentStateChanged so the next status selection rebuilds it.
     */
    AbstractCommandScreen currentContent;
    /**
     * State that currentContent was built from; onFragmentReady passes it on to a
     * CustomizingListFragment.
     */
    ScreenState currentState;
    ActivityListener contentListener;
    ConnectedController controller;
    TabHost tabHost;

    /**
     * Set in onDestroy and cleared in onCreate; while true, onTabSelected ignores every tab
     * change.
     */
    boolean destroyed = false;
    DriverController stateHolder;
    /**
     * At most one waiting dialog at a time: showWaitingDialog creates one only when this is null,
     * and clearActivityProgress nulls it again.
     */
    Dialog waitingDialog;

    /**
     * An instance made this way has no controller, logger or listeners until initialize is called.
     */
    public ConnectedFragment() {
    }

    public ConnectedFragment(ConnectedController controller, Notifier logger,
                             DriverController stateHolder, ScreenCommandListener listener,
                             ActivityListener contentListener) {
        super();
        // The base class's first flag is cleared before the collaborators are stored.
        first = false;
        // rootView is still null here, so initTabs does nothing; the tabs are built later in
        // onCreateView.
        initialize(controller, logger, stateHolder, listener, contentListener);
    }

    /**
     * Each createContent overload maps one ScreenState subtype to its child fragment, passing this
     * fragment in as its callback.
     */
    private AbstractCommandScreen createContent(DriverInfoView detail) {
        return new DriverInfoFragment(detail, logger, this, this);
    }

    private AbstractCommandScreen createContent(AddressEditor editor) {
        return new CustomizingListFragment(editor, logger, stateHolder, this, this);
    }

    private AbstractCommandScreen createContent(ItemView current) {
        return new AlertFragment(current, logger, this);
    }

    private AbstractCommandScreen createContent(OrderHostActivity form) {
        return new CompleteOrderFragment(form, logger, stateHolder, this, this);
    }

    private AbstractCommandScreen createContent(InputQueryView list) {
        return new InputQueryFragment(list, logger, this, this);
    }

    private AbstractCommandScreen createContent(DialogView list) {
        return new StandardMessagesFragment(list, logger, this, this);
    }

    private AbstractCommandScreen createContent(TaxometerView taxometer) {
        return new TaxometerFragment(taxometer, logger, stateHolder, this, this);
    }

    /**
     * The tags "status", "areas" and "menu" set here are the strings onTabSelected compares
     * against. A null view group is skipped, which is the case when initialize runs before
     * onCreateView.
     */
    private void initTabs(ViewGroup viewGroup) {
        if (viewGroup != null) {
            ErrorReporter.log("FragmentConnected: initContent()");
            tabHost = (TabHost) viewGroup
                    .findViewById(android.R.id.tabhost);
            tabHost.setup();
            LayoutInflater inflater = getLayoutInflater(null);
            TabHost.TabSpec tab1 = tabHost.newTabSpec("status");
            View title1 = inflater.inflate(
                    R.layout.tab_header_item_v2, null);
            TextView text = (TextView) title1.findViewById(R.id.thi_text);
            text.setText(getText(R.string.tab_name__status));
            tab1.setIndicator(title1);
            ImageView image1 = (ImageView) title1.findViewById(R.id.img);
            image1.setImageResource(R.drawable.tab_header_item__status_v2);
            tab1.setContent(R.id.tab1);
            tabHost.addTab(tab1);

            TabHost.TabSpec tab2 = tabHost.newTabSpec("areas");
            View title2 = inflater.inflate(
                    R.layout.tab_header_item_v2, null);
            TextView textView2 = (TextView) title2.findViewById(R.id.thi_text);
            ImageView image2 = (ImageView) title2.findViewById(R.id.img);
            image2.setImageResource(R.drawable.tab_header_item__areas_v2);
            textView2.setText(getText(R.string.tab_name__areas));
            tab2.setIndicator(title2);
            tab2.setContent(R.id.tab2);
            tabHost.addTab(tab2);

            TabHost.TabSpec tab3 = tabHost.newTabSpec("menu");
            View title3 = inflater.inflate(
                    R.layout.tab_header_item_v2, null);
            TextView textView3 = (TextView) title3.findViewById(R.id.thi_text);
            ImageView image3 = (ImageView) title3.findViewById(R.id.img);
            image3.setImageResource(R.drawable.tab_header_item__menu_v2);
            textView3.setText(getText(R.string.tab_name__menu));
            tab3.setIndicator(title3);
            tab3.setContent(R.id.tab3);
            tabHost.addTab(tab3);

            // A new presenter is built on every view creation, so the previous one is notified
            // before it is replaced.
            if (areasGrid != null) areasGrid.notifyListener();

            // The presenter binds to views inside rootView and gets this fragment as its
            // ZoneGridHost, so zone picks come back through selectZone.
            areasGrid = new ZoneGridPresenter(getActivity(),
                    (ProgressBar) rootView.findViewById(R.id.areas_progress),
                    (GridCellsView) rootView.findViewById(R.id.areas_items),
                    (LinearLayout) rootView.findViewById(R.id.areas_scroll_buttons),
                    rootView.findViewById(R.id.areas_button_left),
                    rootView.findViewById(R.id.areas_button_right),
                    this);

            // On the first run, with no remembered tab, the status tab is the default.
            if (StringUtils.isEmpty(currentTab)) {
                currentTab = "status";
            }
            tabHost.setCurrentTabByTag(currentTab);
            // Reads back the tag the TabHost actually selected, so currentTab matches the visible
            // tab.
            currentTab = tabHost.getCurrentTabTag();

            // without a current state only the status tab may stay selected
            if (!"status".equalsIgnoreCase(currentTab) && currentState == null) {
                currentTab = "status";
                tabHost.setCurrentTabByTag(currentTab);
            }
            // The listener is attached last, so the selections made above do not reach
            // onTabSelected; onStart makes that call instead.
            tabHost.setOnTabChangedListener(new TabChangeListener(this));
        }
    }

    /**
     * Passes the area cells straight to the presenter built in initTabs.
     */
    private void showAreas(Vector areas) {
        areasGrid.refreshCells(areas);
    }

    /**
     * Reads the controller's current state, not currentState: an AppView supplies its commands,
     * and any other state supplies its items.
     */
    @Override
    public Vector getItems() {
        ScreenState state = controller.getCurrentState();
        if (state instanceof AppView) {
            return ((AppView) state).getCommands(
                    getActivity());
        } else
            return state.getItems(getActivity());
    }

    /**
     * Refreshes the local menu grid first, then lets the content listener refresh its own
     * commands.
     */
    @Override
    public void refreshCommands() {
        menuGrid.refresh();
        contentListener.refreshCommands();
    }

    /**
     * Progress is shown as the waiting dialog, which DialogDismisser closes after at most 10
     * seconds.
     */
    @Override
    protected void showActivityProgress() {
        showWaitingDialog(10);
    }

    @Override
    protected void clearActivityProgress() {
        // Cancelling and nulling the dialog lets the next showWaitingDialog create a fresh one;
        // any error from cancel is logged instead of thrown.
        try {
            if (waitingDialog != null) {
                waitingDialog.cancel();
                waitingDialog = null;
            }
        } catch (Exception e) {
            ErrorReporter2.logError("Отмена ожидания", e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        ErrorReporter.log("FragmentConnected: onCreateView()");
        rootView = (ViewGroup) inflater
                .inflate(R.layout.connected, container, false);

        // The tabs and the areas presenter are rebuilt every time the view is created.
        initTabs(rootView);

        return rootView;
    }

    @Override
    public CommandResult executeCommand(short command, String value, int detail,
                                        boolean notIncludeValue) {
        return contentListener.executeCommand(command, value, detail, notIncludeValue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The status content sees activity results before the base class does.
        if (currentContent != null)
            currentContent.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ErrorReporter.log("FragmentConnected: onCreate()");
        super.onCreate(savedInstanceState);
        // Reset so that an instance created again after onDestroy handles tab selection once more.
        destroyed = false;
    }

    @Override
    public void selectZone(String zoneId, int command) {
        // A single zone id is wrapped in a one-element array and dispatched with the fixed code
        // 37.
        dispatchSelection(new String[]{zoneId}, command, 37);
    }

    @Override
    public void onFragmentReady(BaseFragment fragment) {
        // Only a CustomizingListFragment needs extra setup. The cast of currentState holds because
        // onTabSelected creates that fragment only from an AddressEditor state of type 1.
        if (fragment instanceof CustomizingListFragment)
            ((CustomizingListFragment) fragment).setup(
                    (AddressEditor) currentState, stateHolder, this, contentListener);

    }

    public void initialize(ConnectedController controller, Notifier logger,
                           DriverController stateHolder, ScreenCommandListener listener,
                           ActivityListener contentListener) {
        this.logger = logger;
        this.stateHolder = stateHolder;
        this.contentListener = contentListener;
        // A null controller is only warned about and still stored, so later calls that read it
        // will fail.
        if (controller == null)
            logger.onWarning("Не задан connectedController");
        this.controller = controller;
        super.listener = listener;
        // Builds the tabs here only if onCreateView has already produced rootView.
        initTabs(rootView);

    }

    @Override
    public void selectItem(Command cmd) {
        // Status content present: it handles the command. Otherwise the command is handled here,
        // using the AppView screen type, or 0 for any other state.
        if (currentContent != null)
            currentContent.selectItem(cmd);
        else {
            ScreenState state = controller.getCurrentState();
            handleCommand(cmd.id, state instanceof AppView ? ((AppView) state)
                    .getScreenType() : 0);
        }

    }

    @Override
    public void requestList(short command, int param, boolean flag) {
        contentListener.requestList(command, param, flag);
    }

    @Override
    public boolean handleEvent(Message2 message) {
        // Messages that arrive while the fragment is being removed or is detached are not handled.
        if (isRemoving())
            return false;
        if (getActivity() == null)
            return false;
        switch (message.type) {
            case 13:
                // Type-13 messages are expected to carry a ScreenState; only a FormView in mode 2
                // is consumed here, as the cell list for the areas grid.
                ScreenState state = (ScreenState) message.body;
                if (state instanceof FormView
                        && ((FormView) state).getMode() == 2) {

                    showAreas(((FormView) state).getCells());
                    return true;
                }
                break;
            case 14:
                // After switching to the status tab the message still goes through the handler
                // chain below.
                tabHost.setCurrentTabByTag("status");
                break;
            case 18:
                if (message.arg == 2)
                    ;
                break;
        }

        // Handlers are tried in order until one returns true: base, areas grid, then the content
        // screen. The content screen is tried only if it passes the same isRemoving() and getActivity() checks.
        return super.handleEvent(message)
                || (areasGrid != null && areasGrid
                .handleEvent(message))
                || (currentContent != null && !currentContent.isRemoving()
                && currentContent.getActivity() != null && currentContent
                .handleEvent(message));
    }

    @Override
    public void requestLayout() {
        // Settings are reloaded into both grids before the base layout request runs.
        if (menuGrid != null)
            menuGrid.onSettingsChanged();
        if (areasGrid != null)
            areasGrid.reloadSettings();
        super.requestLayout();
    }

    /**
     * Drops the current status content and rebuilds it from the controller's new state. This
     * happens only once the tabs exist.
     */
    public void onCurrentStateChanged() {
        ErrorReporter.log("FragmentConnected: changedCurrentStateDefaultView()");
        if (tabHost != null) {
            if (currentContent != null) {
                // The content is stopped before it is removed from the child fragment manager.
                currentContent.stop();
                try {
                    // Removal is skipped once the child manager is destroyed, and it commits with
                    // state loss allowed so it can still run after the state has been saved. An
                    // IllegalStateException is logged.
                    if (!getChildFragmentManager().isDestroyed())
                        getChildFragmentManager().beginTransaction()
                                .remove(currentContent).commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    ErrorReporter2.logError("Ошибка при удалении Статуса", e);
                }
                // Must be null so the following onTabSelected builds new content instead of
                // keeping the old one.
                currentContent = null;
            }
            // Called directly rather than by switching tabs, so the content is rebuilt even while
            // the areas or menu tab is showing.
            onTabSelected("status");
            if (menuGrid != null)
                menuGrid.refresh();
        }
    }

    public boolean switchToStatusTab() {
        // Returns true only when content exists and another tab was showing; with no content, or
        // with status already shown, nothing changes and the result is false.
        if (currentContent != null && !"status".equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTabByTag("status");
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // The area presenter is stopped before its views are torn down.
        if (areasGrid != null)
            areasGrid.stop();
        super.onDestroyView();
    }

    /**
     * Central tab handler, reached through TabChangeListener, onStart and onCurrentStateChanged.
     * The tag is remembered in the static field first. The status tab builds content only when
     * none exists; the menu tab builds its grid only once.
     */
    protected void onTabSelected(String tabId) {
        if (!destroyed) {
            currentTab = tabId;
            if ("status".equalsIgnoreCase(tabId)) {
                if (currentContent == null) {
                    // Also stored in currentState, which onFragmentReady reads later.
                    currentState = controller
                            .getCurrentState();
                    if (currentState != null) {
                        // Each type code must match the subtype it is cast to; for example, type
                        // 10 casts to TaxometerView and yields a TaxometerFragment.
                        switch (currentState.getType()) {
                            case 1:
                                currentContent = createContent((AddressEditor) currentState);
                                break;
                            case 14:
                                currentContent = createContent((DriverInfoView) currentState);
                                break;
                            case 11:
                                currentContent = createContent((OrderHostActivity) currentState);
                                break;
                            case 4:
                                currentContent = createContent((InputQueryView) currentState);
                                break;
                            case 10:
                                currentContent = createContent((TaxometerView) currentState);
                                break;
                            case 6:
                                currentContent = createContent((ItemView) currentState);
                                break;
                            case 5:
                                currentContent = createContent((DialogView) currentState);
                                break;
                            default:
                                logger.onWarning("Данный тип представления не поддерживается (FC): "
                                        + currentState.getClass().toString());
                                // Unsupported type: the method returns with currentContent still
                                // null, so the next status selection tries again.
                                return;
                        }
                        // Both the ReportingToggle message and the controller receive the new
                        // screen's name.
                        ReportingToggle.send(new Message2(
                                160,
                                currentContent.screenState.getName()));
                        controller.onTabChanged(currentContent.screenState.getName());
                    }
                    // Still null here when the controller had no current state; in that case
                    // nothing is shown.
                    if (currentContent != null) {
                        try {
                            // Clears the child back stack so tab1 holds only the new content. A
                            // failure is logged and the replace below still runs.
                            if (!getChildFragmentManager().isDestroyed()) while (getChildFragmentManager().getBackStackEntryCount() > 0)
                                getChildFragmentManager().popBackStackImmediate();
                        } catch (Exception e) {
                            ErrorReporter.logException(e);
                        }
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.tab1,
                                        currentContent).addToBackStack(null).commitAllowingStateLoss();
                        // The menu grid is recreated with each new status content so its commands
                        // match the new state.
                        menuGrid = new GridMenuController(getActivity(),
                                (GridCellsView) rootView
                                        .findViewById(R.id.menu_items),
                                R.layout.grid_item_for_command_v2,
                                (LinearLayout) rootView
                                        .findViewById(R.id.menu_scroll_buttons),
                                rootView.findViewById(R.id.menu_button_left),
                                rootView.findViewById(R.id.menu_button_right),
                                this, new ResourceIconMapper(getActivity()));
                    }
                }
            } else if ("menu".equalsIgnoreCase(tabId) && menuGrid == null) {
                // A menu grid already built by the status branch is reused. A first build also
                // loads settings and fills the cells.
                menuGrid = new GridMenuController(getActivity(),
                        (GridCellsView) rootView
                                .findViewById(R.id.menu_items),
                        R.layout.grid_item_for_command_v2,
                        (LinearLayout) rootView
                                .findViewById(R.id.menu_scroll_buttons),
                        rootView.findViewById(R.id.menu_button_left),
                        rootView.findViewById(R.id.menu_button_right),
                        this, new ResourceIconMapper(getActivity()));
                menuGrid.onSettingsChanged();
                menuGrid.refresh();

            }
        }
    }

    @Override
    public void onStart() {
        ErrorReporter.log("FragmentConnected: onStart()");
        // Brings the remembered tab's content up, since initTabs attaches the change listener only
        // after the tab has been selected; tabHost exists because onCreateView runs before
        // onStart.
        onTabSelected(tabHost.getCurrentTabTag());

        super.onStart();
    }

    @Override
    protected void onCommandResult(int command, int result) {
        // Results of commands go through handleCommand, which defers to the base class.
        handleCommand(command, result);
    }

    @Override
    public void onRequestsPending() {
        contentListener.onRequestsPending();
    }

    @Override
    public void onStop() {
        ErrorReporter.log("FragmentConnected: onStop()");
        super.onStop();
    }

    @Override
    public void handleCommand(int command, int result) {
        super.handleCommand(command, result);
    }

    @Override
    public void onRequestsFinished() {
        contentListener.onRequestsFinished();
    }

    @Override
    public void onCommandExecuted() {
        contentListener.onCommandExecuted();
    }

    @Override
    public ChoiceGroup buildChoices() {
        // Menu choices come from the shared event counters, built with code 76 and the server
        // config's limitL.
        return EventCounters.getInstance().createChoices(76,
                ServerConfig.getInstance().limitL, true, true);
    }

    /**
     * Установка времени отображения Диалога покоя
     *
     * @param sec количество секунд
     */
    protected void showWaitingDialog(int sec) {
        // While a dialog is already showing, a further call does nothing and starts no new timer.
        if (waitingDialog == null) {
            FragmentActivity activity = getActivity();
            // A detached fragment shows no dialog.
            if (activity == null)
                return;
            waitingDialog = new Dialog(activity);
            waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitingDialog.setContentView(R.layout.waiting_dialog);
            Window window = waitingDialog.getWindow();
            // Full-screen window with a transparent background; dimming at 0.5 is applied only on
            // API 14 and above.
            window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                window.setDimAmount(0.5f);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            waitingDialog.show();
            // The delay is in seconds: for example, sec = 10 schedules the dismissal after 10000
            // ms. With sec <= 0 the dialog stays until clearActivityProgress.
            if (sec > 0)
                new Handler().postDelayed(
                        new DialogDismisser(this), 1000
                                * sec);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ErrorReporter.log("FragmentConnected: onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean showConfirmation(int command, int screenType) {
        return super.showConfirmation(command, screenType);
    }

    @Override
    public void onRefresh() {
        // A refresh asks the controller to show state 75.
        controller.showState(75);
    }

    @Override
    public void onUpdate() {
        sendCommand(2);
    }

    @Override
    public void sendCommand(int commandCode) {
        contentListener.sendCommand(2);


    }

    @Override
    public void onDestroy() {
        ErrorReporter.log("FragmentConnected: onDestroy()");
        // Set before the base teardown so that late tab-change callbacks are ignored.
        destroyed = true;
        super.onDestroy();
    }
}
