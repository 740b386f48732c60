/*
 * Offers a single order to take: it shows the order title, lets the user step through time
 * choices, and either takes or dismisses the order. setOrder must supply the SingleListSelection
 * before the view is created, because onCreateView reads its title and its selected choice. The
 * taken flag makes take and close one-shot, so whichever is tapped first wins and later taps do
 * nothing.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.menu.model.SingleListSelection;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.Choice;
import ru.calbeto.taxi.driver.util.MarkupText;
import ru.calbeto.taxi.driver.util.StyledText;

public class TakeOrderFragment extends BaseFragment {

    TextView timeView;
    private TextView takeButton;
    boolean taken = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_take_order, container, false);
        timeView = (TextView) result.findViewById(R.id.selected_time);
        takeButton = (TextView) result.findViewById(R.id.btnTakeOrder);

        // Кнопка закрыть
        (result.findViewById(R.id.close)).setOnClickListener(new TakeOrderCancelListener(this));

        // кнопка взятия заказа
        (result.findViewById(R.id.btnTakeOrderContainer)).setOnClickListener(new TakeOrderConfirmListener(this));

        // кнопка уменьшения времени
        (result.findViewById(R.id.lessTime)).setOnClickListener(new LessTimeListener(this));
        // кнопка увеличения времени
        (result.findViewById(R.id.moreTime)).setOnClickListener(new MoreTimeListener(this));

        String title = orderSource.getTitle();
        // A title without markup tags is shown as plain text; otherwise it is parsed into styled
        // text and shown as a spannable.
        if (!MarkupText.hasTags(title)) {
            ((TextView) result.findViewById(R.id.description)).setText(title);
        } else {
            StyledText text = MarkupText.parse(title);
            ((TextView) result.findViewById(R.id.description)).setText(text.buildSpannable());
        }
        // Shows the initial choice; the time listeners update this view after each step.
        timeView.setText(orderSource.getSelected().label);

        updateTakeButtonText();

        return result;
    }

    private void updateTakeButtonText() {
        takeButton.setText(getString(R.string.auction_take));
    }

    final void cancelOrder() {
        if (!taken) {
            taken = true;
            // Closing sends the same message as taking, but accepts nothing.
            ReportingToggle.send(new Message2(67, orderSource.getName()));
        }
    }

    final void takeOrder() {
        if (!taken) {
            taken = true;
            ReportingToggle.send(new Message2(67, orderSource.getName()));
            Choice answer = orderSource.getSelected();
            // Accepts only this order, with the id of the currently selected time choice and the
            // order's priority.
            ServiceManager.getInstance().acceptOrders(new String[]{orderSource.getName()}, answer.id, orderSource.getPriority());
        }
    }

    public void setOrder(SingleListSelection auction) {
        this.orderSource = auction;
    }

    SingleListSelection orderSource;
}
