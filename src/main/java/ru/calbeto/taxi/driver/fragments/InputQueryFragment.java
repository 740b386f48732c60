/*
 * Shows an input query as a list of editable rows above a command bar and submits the entered
 * values to the service. onCreateView inflates the layout and runs bindViews, which builds an
 * InputItemAdapter over the query's items and attaches an ItemClickListener for selection dialogs.
 * When command 50 is chosen, selectItem checks the query and rejects the first required item left
 * empty. Otherwise it sends each item's encoded field pair in one request. Every command, apart
 * from that early rejection, then reaches the base class handler.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.InputItem;
import ru.calbeto.taxi.driver.ui.InputQueryView;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;

public class InputQueryFragment extends AbstractCommandScreen {
    /**
     * The query being shown; init casts the AppView to it.
     */
    InputQueryView query;
    DriverController queryHolder;
    View rootView;
    /**
     * Created by fillList; ChoiceApplyListener uses it to redraw the rows after a selection
     * changes.
     */
    InputItemAdapter itemAdapter;
    /**
     * Set to the query list's id in the constructor; fillList skips the list when it is 0.
     */
    int listViewId;

    /**
     * appView must be an InputQueryView because init casts it. The controller starts as null.
     */
    public InputQueryFragment(AppView view, Notifier notifier, ScreenCommandListener commandListener, ActivityListener activityListener) {
        super(view, notifier, commandListener, activityListener);
        this.listViewId = R.id.id_iq_list;
        init(view, null, commandListener, activityListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorReporter.logMessage("FragmentInputQuery: onCreateView()");
        // rootView must be assigned before bindViews, because fillList looks the list up in it.
        rootView = inflater.inflate(R.layout.input_query, container, false);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void selectItem(Command item) {
        if (item.id == 50 && commandBar != null)
            commandBar.setSelected(true);

        // Command 50 submits the form: the query is marked submitted before isValid is asked.
        if (item.id == 50) {
            query.setSubmitted(item.id == 50);
            if (query.isValid()) {
                Vector items = new Vector();
                Enumeration emunItems = query.getItems().elements();
                while (emunItems.hasMoreElements()) {
                    InputItem item2 = (InputItem) emunItems.nextElement();
                    // group and delimiter items carry no value
                    if (item2.getType() != 6 && item2.getType() != 5) {
                        // A caption ending in "*" marks a required item. The first such item whose
                        // formatted value is empty triggers a message naming its caption and ends
                        // the method, so nothing is sent and the base handler is not called.
                        if (item2.getCaption().endsWith("*") && StringUtils.isEmpty(item2.formatValue(getActivity()))) {
                            String msg = StringResources.getString(getActivity(), (short) 313) + ": " + item2.getCaption();
                            notifier.send(msg);
                            return;
                        }
                        // Each item with bytes adds two entries: its bytes, then its value encoded
                        // as field 100. Three such items give six entries, and an item with null
                        // bytes is left out.
                        byte[] bytes = item2.getBytes();
                        if (bytes != null) {
                            items.addElement(bytes);
                            items.addElement(ByteStringReader.encodeField(100, item2.getValue()));
                        }
                    }
                }
                // The query's persistent flag is passed as the request's third argument.
                if (query.persistent)
                    ServiceManager.getInstance().sendRequest(query.requestType, items, true);
                else
                    ServiceManager.getInstance().sendRequest(query.requestType, items, false);
            }
        }

        // Reached for every command except a rejected submit.
        super.selectItem(item);
    }

    /**
     * queryHolder may be null, as the constructor passes it.
     */
    public void init(AppView appView, DriverController queryHolder, ScreenCommandListener permit, ActivityListener listener) {
        super.initialize(appView, permit, listener);
        query = (InputQueryView) appView;
        this.queryHolder = queryHolder;
    }

    /**
     * Replaces the adapter and the item click listener on each call; any exception is reported
     * instead of thrown.
     */
    void fillList() {
        try {
            if (DebugFlags.isEnabled()) {
                ErrorReporter.logWarning("Ценообразование по заказу: обновляем содержимое окна");
            }
            if (listViewId != 0) {
                ListView lstRuns = (ListView) rootView.findViewById(listViewId);
                if (lstRuns != null) {
                    itemAdapter = new InputItemAdapter(this, getActivity(), query.getItems());
                    lstRuns.setAdapter(itemAdapter);
                    lstRuns.setOnItemClickListener(new ItemClickListener(this));
                }
            }
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при показе ценообразования", e);
        }
    }

    @Override
    protected void bindViews(View rootView) {
        // commandBar is assigned before the list is filled and before the base class binds its
        // views.
        commandBar = (LinearLayout) rootView.findViewById(R.id.id_iq_bottom_buttons);
        fillList();
        super.bindViews(rootView);
    }

    @Override
    protected View findPrimaryButton(View rootView) {
        return rootView.findViewById(R.id.iq_b_first_command);
    }

    @Override
    protected View findSecondaryButton(View rootView) {
        return rootView.findViewById(R.id.iq_b_second_command);
    }

}
