/*
 * Builds the order-completion summary screen for a driver. onCreateView inflates the layout and
 * calls bindViews, which finds the command bar and total-cost text, runs fillSummary and then the
 * parent binding. fillSummary reads every value from the host activity (discount, win trip, total
 * cost, taxometer figures, driver bonus), writes the values into views and hides any section that
 * does not apply. The host must be stored by bind, which the constructor calls, and rootView must
 * be inflated first, or the view helpers do nothing. Any exception while filling is logged, and
 * the screen still appears.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.app.types.WinTripType;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.MoneyUtils;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.OrderHostActivity;

public class CompleteOrderFragment extends AbstractCommandScreen {
    /**
     * In debug mode this literal is passed to the host as the win-trip string, in place of real
     * order data.
     */
    private static final String WIN_TRIP_ORANGE = "wt";

    ru.calbeto.taxi.driver.util.DriverController orderData;

    /**
     * Source of every value that fillSummary shows; bind sets it.
     */
    OrderHostActivity host;

    /**
     * bindViews looks this up from costFrameId. fillSummary calls setText on it with no null
     * check, so a missing view throws, the catch in fillSummary handles it, and the later sections
     * stay unfilled.
     */
    TextView totalCostText;

    public CompleteOrderFragment(OrderHostActivity thiz, ru.calbeto.monitor.Notifier notifier, ru.calbeto.taxi.driver.util.DriverController modelController, ScreenCommandListener commandListener, ActivityListener activityListener) {
        super(thiz, notifier, commandListener, activityListener);
        // bind runs after the parent constructor and repeats the parent initialization before it
        // stores the host and the controller.
        bind(thiz, modelController, commandListener, activityListener);
    }

    /**
     * Stays null until onCreateView runs; while it is null, setTextById and hideView return
     * without doing anything.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        ErrorReporter.debug("FragmentCompliteOrder: onCreateView()");
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView  = inflater.inflate(R.layout.complite_order, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Does nothing for a non-positive id, a missing root, a missing view or a view that is not a
     * TextView, so a caller can pass any section id without first checking that it exists.
     */
    protected void setTextById(int id, String text) {
        if (id>0 && rootView!=null) {
            View vv = rootView.findViewById(id);
            if (vv!=null) {
                if (vv instanceof TextView) {
                    TextView tv = (TextView) vv;
                    tv.setText(text);
                }
            }
        }
    }

    /**
     * fillSummary skips a whole section when its layout id is 0. The helpers ignore ids that are 0
     * or below, so zeroing an id turns off that part of the screen.
     */
    int discountLayoutId = R.id.id_co_ll_discount,
            discountTripTextId = R.id.id_co_discount_tx_trip,
            discountTripCostTextId = R.id.id_co_discount_tx_trip_cost,
            discountTextId = R.id.id_co_discount_tx_discount,
            discountCostTextId = R.id.id_co_discount_tx_discount_cost,
            totalFromYouTextId = R.id.id_co_discount_tx_total_from_you,

    noDiscountLayoutId = R.id.id_co_ll_none_discount,
            noDiscountFromYouTextId = R.id.id_co_none_discount_tx_from_you,

    costFrameId = R.id.id_co_fl_cost,

    taxometerLayoutId = R.id.id_co_ll_taxometer,
            routeInfoTextId = R.id.id_co_taxometer_tx_route_info,
            routeInfoPlusTextId = R.id.id_co_taxometer_tx_route_info_plus,
            distanceTextId = R.id.id_co_taxometer_tx_distance,
            distanceKmTextId = R.id.id_co_taxometer_tx_distance_km,
            timeTextId = R.id.id_co_taxometer_tx_time,
            timeMinTextId = R.id.id_co_taxometer_tx_time_min,
            idleCaptionTextId = R.id.id_co_taxometer_tx_idle_caption,
            idleTextId = R.id.id_co_taxometer_tx_idle,
            idleMinTextId = R.id.id_co_taxometer_tx_idle_min,

    winTripLayoutId = R.id.id_co_ll_win_trip,
            winTripValueLayoutId = R.id.id_co_ll_win_trip_value,
            winTripPrefixTextId = R.id.id_co_win_trip_tx_prefix,
            winTripValueTextId = R.id.id_co_win_trip_tx_value,
            winTripDescriptionTextId = R.id.id_co_win_trip_tx_description,
            thanksTextId = R.id.id_co_thanks_tx;

    public void bind(OrderHostActivity thisComlpleteOrder, ru.calbeto.taxi.driver.util.DriverController modelController, ScreenCommandListener commandListener, ActivityListener activityListener) {
        super.initialize(thisComlpleteOrder, commandListener, activityListener);
        this.host = thisComlpleteOrder;
        this.orderData = modelController;
    }

    /**
     * Each section is filled or hidden on its own, in this order: discount, win trip, total cost,
     * taxometer, bonus. A failure in one section skips all the sections after it.
     */
    void fillSummary() {
        try {
            // When debug is on, fixed sample values are written into the host before rendering, so
            // the screen shows those values instead of the real order.
            if (ru.calbeto.taxi.driver.DebugFlags.isEnabled()) {
                ErrorReporter.info("Завершение заказа: обновляем содержимое окна");
                host.setTaxometer(222D, 366D, 888D);
                host.setDiscount(5005D, 55555D);
                host.setWinTrip(WIN_TRIP_ORANGE, 500D, (byte)0, 0);
                host.setTotalCost(88000D);
            }

            if (discountLayoutId!=0) {
                if (host.hasDiscount()) {
                    // intValue truncates, so a cost of 5005.7 displays as 5005. Both amounts go
                    // into the caption strings, so the separate cost views are hidden.
                    setTextById(discountTripTextId, String.format(getString(R.string.small_screen__cost_for_discount), host.getCostForDiscount().intValue()));
                    hideView(discountTripCostTextId);
                    setTextById(discountTextId, String.format(getString(R.string.small_screen__discount), host.getDiscount().intValue()));
                    hideView(discountCostTextId);
                } else { // Нет скидки
                    hideView(discountLayoutId);
                }
            }

            if (winTripLayoutId!=0) {

                if (host.hasWinTrip()) {
                    String winString = host.getWinTrip();
                    if (!StringUtils.isEmpty(winString)) {
                        String title;
                        // A positive count of orders still needed takes priority over showing the
                        // win amount.
                        if (host.getOrdersLeftToWin()>0) // Кол-во заказов, которые надо сделать до розыгрыша.
                            title = String.format(getString(R.string.win_trip__left_orders), host.getOrdersLeftToWin());
                        else {
                            // Оставляем только первое число из строки выигрыша
                            String amount = winString.replaceFirst("[^0-9]*", "")
                                    .replaceFirst(" .*", "")
                                    .replaceFirst("%.*", "");
                            // amount is the first number in the win string. For "Win 15% bonus"
                            // the chain gives "15% bonus", then "15%", then "15". The TOTAL type
                            // uses the total format; every other type uses the percent format.
                            title = host.getWinTripType()== WinTripType.TOTAL
                                    ? String.format(getString(R.string.win_trip__win_total), amount)
                                    : String.format(getString(R.string.win_trip__win_percent), amount);
                        }
                        setTextById(winTripDescriptionTextId, title);
                    } else {
                        // Orientation comes from a string resource, so resource qualifiers choose
                        // the short caption for landscape.
                        boolean isLandScreenOrientation = getString(R.string.orientation).equalsIgnoreCase("land");
                        if (isLandScreenOrientation) {
                            setTextById(winTripDescriptionTextId, getString(R.string.small_screen__win_trip_short));
                        } else {
                            setTextById(winTripDescriptionTextId, getString(R.string.small_screen__win_trip));
                        }
                    }


                } else {
                    hideView(winTripLayoutId);
                }


            }


            // The total uses the currency sign for the host's currency. This section has no
            // layout-id guard, unlike the others.
            String s = String.format( getString(R.string.small_screen__from_you_total_cost), StringUtils.formatMoney(host.getTotalCost().doubleValue(), MoneyUtils.getCurrencySign(host.getCurrency())));
            totalCostText.setText(s);


            if (taxometerLayoutId!=0) {
                if (host.hasTaxometer()) {
                    // longValue truncates, so 2.9 km counts as 2 in the separator test below.
                    long time = host.getTime().longValue(),
                            distance = host.getDistance().longValue();
                    // The " + " separator appears only when both the truncated distance and the
                    // truncated time are nonzero.
                    if (distance!=0 && time!=0 )
                        setTextById(routeInfoPlusTextId, " + ");
                    else {
                        hideView(routeInfoPlusTextId);
                    }

                    // The route caption is hidden only when distance and time are both zero under
                    // MoneyUtils.isZero.
                    if (MoneyUtils.isZero(host.getDistance().doubleValue()) && MoneyUtils.isZero(host.getTime().doubleValue()))
                        hideView(routeInfoTextId);
                    else
                        setTextById(routeInfoTextId, StringResources.get(getActivity(), (short) 77)+" ");
                    if (!MoneyUtils.isZero(host.getDistance().doubleValue())) {
                        setTextById(distanceTextId, "" + host.getDistance().longValue());
                        // Captions and units are looked up in StringResources by numeric key. Time
                        // and idle share the unit key 80.
                        setTextById(distanceKmTextId, StringResources.get(getActivity(), (short) 68));
                    } else {
                        hideView(distanceTextId);
                        hideView(distanceKmTextId);
                    }
                    if (!MoneyUtils.isZero(host.getTime().doubleValue())) {
                        setTextById(timeTextId, "" + host.getTime().longValue());
                        setTextById(timeMinTextId, StringResources.get(getActivity(), (short) 80));
                    } else {
                        hideView(timeTextId);
                        hideView(timeMinTextId);
                    }
                    // Idle time shows a caption, a value and a unit, or hides all three.
                    if (!MoneyUtils.isZero(host.getIdleTime().doubleValue())) {
                        setTextById(idleCaptionTextId, StringResources.get(getActivity(), (short) 150) + ": ");
                        setTextById(idleTextId, "" + host.getIdleTime().longValue());
                        setTextById(idleMinTextId, StringResources.get(getActivity(), (short) 80));
                    } else {
                        hideView(idleCaptionTextId);
                        hideView(idleTextId);
                        hideView(idleMinTextId);
                    }
                } else {
                    hideView(taxometerLayoutId);
                }
            }

            if (thanksTextId!=0) {
                if (host.hasDriverBonus()) {
                    // The amount credited is the smaller of the bonus and the absolute balance
                    // change. For example, a bonus of 100 with a balance change of -60 shows 60.
                    // If the driver has no bonus, the text is left as it is.
                    setTextById(thanksTextId, String.format("+%s рублей зачислено водителю", StringUtils.formatNumber(Math.min(host.getDriverBonus(), Math.abs(host.getBalanceChange())), 1, true)));
                }
            }

            // Marks the root for a fresh measure and layout on the next pass, after the visibility
            // changes above.
            rootView.forceLayout();
        } catch (Exception e) {
            // The exception is reported rather than thrown, so a data error leaves a partly filled
            // screen instead of a crash.
            ErrorReporter2.reportError("Ошибка при показе итоговой стоимости заказа", e);
        }

    }

    @Override
    protected void bindViews(View rootView) {
        // Both views are looked up before fillSummary, which writes to totalCostText. The parent
        // binding runs last.
        commandBar = (LinearLayout)rootView.findViewById(R.id.id_co_bottom_buttons);
        // costFrameId is used as a TextView here, and the cast fails if the layout maps that id to
        // a different view type.
        totalCostText = (TextView) rootView.findViewById(costFrameId);
        fillSummary();
        super.bindViews(rootView);
    }

    @Override
    protected View findPrimaryButton(View c) {
        // The parent class uses this and the method below to find its two command buttons inside
        // the bar.
        return c.findViewById(R.id.co_b_first_command);
    }

    @Override
    protected View findSecondaryButton(View c) {
        return c.findViewById(R.id.co_b_second_command);
    }

    /**
     * Both branches set GONE, which removes the view from layout entirely rather than leaving
     * blank space. Invalid ids are ignored, as in setTextById.
     */
    protected void hideView(int id) {
        if (id>0 && rootView!=null) {
            View vv = rootView.findViewById(id);
            if (vv!=null) {
                if (vv instanceof ViewGroup) {
                    ((ViewGroup)vv).setVisibility(View.GONE);
                } else
                    vv.setVisibility(View.GONE);
            }
        }
    }
}
