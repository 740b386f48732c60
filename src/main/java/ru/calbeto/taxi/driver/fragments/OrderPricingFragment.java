/*
 * Screen that lists the pricing items of an order above two command buttons. The constructor binds
 * the order with no DriverController, so pricingModel stays null until bindOrder is called again
 * with one. When the view is created, bindViews locates the command bar, fills the list from the
 * order through a PricingAdapter, and then hands over to the superclass binding.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.PanelView;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.monitor.Notifier;

public class OrderPricingFragment extends AbstractCommandScreen {

    PanelView order;
    View rootView;
    DriverController pricingModel;

    int listId = R.id.id_op_list;
    int itemLayout = R.layout.list_item_pricing;
    int textFieldId = R.id.text_field_pricing;

    public OrderPricingFragment(PanelView order, Notifier sender, ScreenCommandListener commandListener, ActivityListener orderClient) {
        super(order, sender, commandListener, orderClient);
        bindOrder(order, null, commandListener, orderClient);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorReporter.log("FragmentOrderPricing: onCreateView()");
        rootView = inflater.inflate(R.layout.order_pricing, container, false);
        bindViews(rootView);
        return rootView;
    }

    public void bindOrder(AppView newOrder, DriverController pricingModel, ScreenCommandListener commandListener, ActivityListener orderClient) {
        super.initialize(newOrder, commandListener, orderClient);
        // The cast requires newOrder to be a PanelView; fillList later reads the pricing items
        // from it.
        order = (PanelView) newOrder;
        this.pricingModel = pricingModel;
    }

    void fillList() {
        // Any failure while building the list is reported and swallowed, so the rest of the view
        // still binds.
        try {
            // Writes a debug trace only when debug mode is on.
            if(DebugFlags.isDebug()) {
                ErrorReporter.debug("Ценообразование по заказу: обновляем содержимое окна");
            }
            // A zero listId, or a layout without that list, leaves the screen without items
            // instead of failing.
            if(listId != 0) {
                ListView list = (ListView) rootView.findViewById(listId);
                if(list != null) {
                    ArrayAdapter adapter = new PricingAdapter(this, getActivity(), itemLayout, textFieldId, order.getPricingItems());
                    list.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при показе ценообразования", e);
        }
    }

    @Override
    protected void bindViews(View root) {
        // The command bar and the list are set up before the superclass binding runs.
        commandBar = (LinearLayout) root.findViewById(R.id.id_op_bottom_buttons);
        fillList();
        super.bindViews(root);
    }


    @Override
    protected View findPrimaryButton(View root) {
        return root.findViewById(R.id.op_b_first_command);
    }

    @Override
    protected View findSecondaryButton(View root) {
        return root.findViewById(R.id.op_b_second_command);
    }

}
