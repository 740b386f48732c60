/*
 * Trip meter screen showing the fare so far, the pricing rules of the current tariff, distance and
 * times, GPS state and the active interval type. onCreateView inflates the layout and calls
 * bindViews, which looks up the views and runs the first refreshTrip. After that, handleEvent
 * reruns refreshTrip for event types 31 to 35, each time rebuilding every text from
 * ServiceManager's TripInfo. handleCommand opens a finish-order dialog for command 18 and sends
 * the host's start and stop command ids to ServiceManager; it passes everything else to the parent
 * class.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.gps.LocationTracker;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.app.state.AppState;
import ru.calbeto.taxi.driver.app.taxometer.TripInfo;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.TaxometerView;
import ru.calbeto.taxi.driver.ui.controls.TaxometerListener;
import ru.calbeto.taxi.driver.util.DialogUtils;
import ru.calbeto.taxi.driver.util.DriverController;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.MoneyUtils;
import ru.calbeto.taxi.driver.util.StringUtils;

public class TaxometerFragment extends AbstractCommandScreen implements TaxometerListener {
    TextView intervalTypeView;
    /**
     * Starts empty, so the first refresh that sees a different tariff name sends a type 160
     * Message2. After that, a message is sent only when the name changes, compared ignoring case.
     */
    String lastTariffName = "";
    ImageView calculatingByTimeIcon;
    ImageView missingSatellitesIcon;
    TextView satellitesView;
    TextView currentCostView;
    TextView tariffPrefixView;
    TextView distanceView;
    TextView timePrefixView;
    TextView timeView;
    TextView idlePrefixView;
    TextView idleView;
    TextView tariffNameView;
    TextView pathInfoView;

    /**
     * Captured in onCreateView. It is used for string lookups in refreshTrip and as the dialog
     * context in handleCommand. It is never cleared in this class.
     */
    Activity activity;
    /**
     * Stored by setup() from the constructor. refreshTrip reads the displayed tariff name from it.
     */
    TaxometerView host;

    DriverController settings;

    /**
     * Null until onCreateView. refreshTrip does nothing while it is null and calls requestLayout
     * on it after rewriting the texts.
     */
    View rootView;

    /**
     * The host type is TaxometerView here; setup() takes an AppView and casts it back.
     */
    public TaxometerFragment(TaxometerView host,
                             Notifier notifier,
                             DriverController settings,
                             ScreenCommandListener commandListener,
                             ActivityListener listener) {
        // setup then calls the parent's initialize with the same host and listeners, and stores
        // the typed host and the controller. So both are in place before any view is created.
        super(host, notifier, commandListener, listener);
        setup(host, settings, commandListener, listener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorReporter.log("FragmentTaxometerNew: onCreateView()");
        // rootView and activity must be set before bindViews(), because bindViews() calls
        // refreshTrip(), which skips the first fill while either is null.
        rootView = inflater.inflate(R.layout.taxometer, container, false);
        activity = getActivity();
        bindViews(rootView);

        return rootView;

    }

    /**
     * Maps an interval type byte to label text. Types 1 and 2 both give taxometer_going and 3
     * gives taxometer_idle. Types 4 and 5 come from StringResources ids 154 and 156. Any other
     * value gives "-", including the 0 that refreshTrip passes when there is no interval.
     */
    public String getIntervalTypeText(Context context, byte intervalType) {
        String res = "-";

        switch (intervalType) {
            case 1: {
                res = context.getString(R.string.taxometer_going);
                break;
            }
            case 2:
                res = context.getString(R.string.taxometer_going);
                break;
            case 3:
                res = context.getString(R.string.taxometer_idle);
                break;
            case 4:
                res = StringResources.getString(context, (short) 154);
                break;
            case 5:
                res = StringResources.getString(context, (short) 156);
                break;

        }

        return res;
    }


    /**
     * Builds one pricing-rule line, or "" when total is 0 so callers can blank the matching
     * prefix. For example, currency "$", units "u", total 12.5, per 5, free 3 gives "первые 3u -
     * бесплатно, далее 12.50$/5u", with two fixed decimals. With per 1 the step
     * number is dropped, giving "12.50$/u".
     */
    String buildCostText(String currencyName, String units, double total, int per, int free) {
        String res;

        // Exact comparison on the double: any nonzero total, however small, produces a line.
        if (total == 0) {
            res ="";
        } else {

            StringBuilder builder = new StringBuilder();
            if (free != 0) {
                builder.append("первые").append(" ").append(free).append(units).append(" ").append("-").append(" ").append("бесплатно, далее ");
            }
            builder.append(StringUtils.formatNumber(total, 2, false)).append(currencyName);
            if (per == 1) {
                builder.append("/").append(units);
            } else {
                builder.append("/").append(per).append(units);
            }
            res = builder.toString();
        }

        return res;
    }


    /**
     * Interval changes are ignored here. The screen refreshes only on the events routed through
     * handleEvent.
     */
    @Override
    public void onIntervalChange(byte newIntervalType, int speed) {
    }

    /**
     * Flag notifications are likewise ignored.
     */
    @Override
    public void onFlag(int flagValue) {
    }

    /**
     * Takes an AppView to match the parent's initialize. The cast below narrows it so refreshTrip
     * can read host.tariffName.
     */
    public void setup(AppView host,
               DriverController driverController,
               ScreenCommandListener commandListener,
               ActivityListener activityListener) {

        super.initialize(host, commandListener, activityListener);

        // Throws ClassCastException if the host is not a TaxometerView.
        this.host = (TaxometerView) host;
        settings = driverController;
    }

    @Override
    public boolean handleEvent(Message2 event) {
        boolean res;

        // Event types 31 to 35 all trigger a full refresh and count as handled. Any other type
        // goes to the parent, and its return value is passed back.
        switch (event.type) {
            case 31:
            case 32:
            case 33:
            case 34:
            case 35: {
                refreshTrip();
                res = true;
                break;
            }
            default: {
                res = super.handleEvent(event);
                break;
            }
        }

        return res;
    }

    /**
     * Rewrites every text on the screen from a fresh TripInfo. It runs only while the fragment is
     * not being removed, is attached, and has its view built and not destroyed. Any exception
     * inside is passed to ErrorReporter2 instead of reaching the event or command caller.
     */
    void refreshTrip() {
        try {
            if (DebugFlags.isDebug()) {
                ErrorReporter.debug("Taxometer: обновляем содержимое окна");
            }
            if (!isRemoving()) {

                // The cached activity field is never reset, so getActivity() is what reveals a
                // detached fragment. viewDestroyed is inherited from the parent.
                if (getActivity() != null && activity != null && rootView != null && !viewDestroyed) {
                    String currencyName = getString(R.string.currency_char);

                    tariffPrefixView.setText("Тариф: ");
                    tariffNameView.setText(host.tariffName);



                    // The satellite count view is visible only while LocationTracker reports GPS
                    // disabled. Its text is still updated at the end either way.
                    boolean locationEnabled = LocationTracker.getInstance().isGpsEnabled();

                    if (locationEnabled) {
                        satellitesView.setVisibility(View.GONE);
                    } else {
                        satellitesView.setVisibility(View.VISIBLE);
                    }

                    TripInfo tripInfo = ServiceManager.getInstance().getTripInfo();

                    if (!lastTariffName.equalsIgnoreCase(tripInfo.tariffName)) {
                        ReportingToggle.send(new Message2(160, tripInfo.tariffName));
                        lastTariffName = tripInfo.tariffName;
                    }

                    // Stays 0 when TripInfo has no interval. 0 matches no label case, so the label
                    // shows "-" and the icon stays hidden.
                    byte intervalType = 0;
                    if (tripInfo.interval != null) {
                        intervalType = tripInfo.interval.getType();
                    }

                    // The icon shows only for interval type 1. Type 2 gets the same label text but
                    // no icon.
                    if (tripInfo.interval != null && intervalType == 1) {
                        calculatingByTimeIcon.setVisibility(View.VISIBLE);
                    } else {
                        calculatingByTimeIcon.setVisibility(View.GONE);
                    }

                    // pricingMode picks which rule lines appear: 1 fills only the distance line, 2
                    // only the time line, and 0 fills both, with the time line after the "В
                    // пробке: " prefix. Distance lines use unit string 68 and time lines use 80.
                    // For example, mode 0 with a zero time price makes buildCostText return "", so
                    // that prefix is blanked too. Any other mode leaves these views with their
                    // previous text.
                    if (tripInfo.pricingMode == 1) {
                        timePrefixView.setText("");
                        timeView.setText("");
                        distanceView.setText(
                                buildCostText(currencyName, StringResources.getString(activity, (short) 68), tripInfo.pricing.getDistancePrice(), tripInfo.pricing.distanceStep, tripInfo.pricing.freeDistance)
                        );
                    } else if (tripInfo.pricingMode == 2) {
                        distanceView.setText("");
                        timePrefixView.setText("");
                        timeView.setText(
                                buildCostText(currencyName, StringResources.getString(activity, (short) 80), tripInfo.pricing.getTimePrice(), tripInfo.pricing.timeStep, tripInfo.pricing.freeTime)
                        );
                    } else if (tripInfo.pricingMode == 0) {
                        distanceView.setText(
                                buildCostText(currencyName, StringResources.getString(activity, (short) 68), tripInfo.pricing.getDistancePrice(), tripInfo.pricing.distanceStep, tripInfo.pricing.freeDistance)
                        );
                        String timeCostText =
                                buildCostText(currencyName, StringResources.getString(activity, (short) 80), tripInfo.pricing.getTimePrice(), tripInfo.pricing.timeStep, tripInfo.pricing.freeTime);
                        timePrefixView.setText(StringUtils.isBlank(timeCostText) ? "" : "В пробке: ");
                        timeView.setText(timeCostText);
                    }

                    // The idle line appears only when MoneyUtils reports a nonzero idle price. It
                    // is built with free set to 0, so it never gets the free-allowance part.
                    if (!MoneyUtils.isZero(tripInfo.pricing.getIdlePrice())) {
                        String idleCostText =
                                buildCostText(currencyName, StringResources.getString(activity, (short) 80), tripInfo.pricing.getIdlePrice(), tripInfo.pricing.idleStep, 0);

                        idlePrefixView.setText(StringUtils.isBlank(idleCostText) ? "" : "Остановка: ");
                        idleView.setText(idleCostText);
                    } else {
                        idlePrefixView.setText("");
                        idleView.setText("");
                    }

                    // Upper-cased using the default locale.
                    intervalTypeView.setText(getIntervalTypeText(activity, intervalType).toUpperCase());

                    // Joins only the nonzero parts: distance with 3 decimals, then " + " and
                    // moving time, then ", " and the idle part. For example, distance 0, moving
                    // time 4 and idle time 2 give "4" with unit 80, then ", остановка: 2" with
                    // unit 80, and no leading separator. If all three are zero, the text is empty.
                    StringBuilder pathInfoBuilder = new StringBuilder();

                    boolean distanceAdded = false;
                    if (!MoneyUtils.isZero(tripInfo.distance)) {
                        pathInfoBuilder
                                .append(StringUtils.formatNumber(tripInfo.distance, 3))
                                .append(StringResources.getString(activity, (short) 68));
                        distanceAdded = true;
                    }
                    boolean movingTimeAdded = false;
                    if (tripInfo.movingTime != 0) {
                        if (distanceAdded) {
                            pathInfoBuilder.append(" ").append("+").append(" ");
                        }
                        pathInfoBuilder
                                .append(tripInfo.movingTime)
                                .append(StringResources.getString(activity, (short) 80));
                        movingTimeAdded = true;
                    }
                    if (tripInfo.idleTime != 0) {
                        if (distanceAdded || movingTimeAdded) {
                            pathInfoBuilder.append(',').append(" ");
                        }
                        pathInfoBuilder
                                .append("остановка: ")
                                .append(tripInfo.idleTime)
                                .append(StringResources.getString(activity, (short) 80));
                    }

                    pathInfoView.setText(pathInfoBuilder.toString());

                    //набежавшая сумма
                    currentCostView.setText(StringUtils.formatNumber(tripInfo.cost, MoneyUtils.getPrecision(tripInfo.currency), false) + currencyName);
                    //кол-во спутников
                    satellitesView.setText("" + LocationTracker.getSatellites());

                    rootView.requestLayout();
                }

            }
        } catch (Exception ex) {
            // Views updated before the exception keep their new text, and the rest keep their old
            // text until the next refresh succeeds.
            ErrorReporter2.reportError("Ошибка при обновлении таксометра", ex);
        }
    }

    /**
     * The lookups must come before refreshTrip, or its setText calls would hit null fields.
     * commandBar is inherited and is set before super.bindViews runs.
     */
    @Override
    protected void bindViews(View view) {
        commandBar = (LinearLayout) view.findViewById(R.id.id_tx_bottom_buttons_internal);

        intervalTypeView = (TextView) view.findViewById(R.id.id_tx_current_interval_type);
        satellitesView = (TextView) view.findViewById(R.id.id_tx_satellites);
        currentCostView = (TextView) view.findViewById(R.id.id_tx_current_cost);

        pathInfoView = (TextView) view.findViewById(R.id.id_tx_path_info_value);

        tariffPrefixView = (TextView) view.findViewById(R.id.id_tx_pricing_rules_tariff_prefix);
        tariffNameView = (TextView) view.findViewById(R.id.id_tx_pricing_rules_tariff_name);

        calculatingByTimeIcon = (ImageView) view.findViewById(R.id.iv_calculating_by_time);
        missingSatellitesIcon = (ImageView) view.findViewById(R.id.iv_missing_sattelites);

        distanceView = (TextView) view.findViewById(R.id.id_tx_pricing_rules_distance);
        timePrefixView = (TextView) view.findViewById(R.id.id_tx_pricing_rules_time_prefix);
        timeView = (TextView) view.findViewById(R.id.id_tx_pricing_rules_time);
        idlePrefixView = (TextView) view.findViewById(R.id.id_tx_pricing_rules_idle_prefix);
        idleView = (TextView) view.findViewById(R.id.id_tx_pricing_rules_idle);

        refreshTrip();

        super.bindViews(view);
    }

    /**
     * The primary and secondary command buttons are found by these ids in the layout the parent
     * passes in.
     */
    @Override
    protected View findPrimaryButton(View layout) {
        return layout.findViewById(R.id.ct_b_first_command);
    }

    @Override
    protected View findSecondaryButton(View layout) {
        return layout.findViewById(R.id.ct_b_second_command);
    }

    /**
     * Command 18, when AppState reports it available, opens a cancelable finish-order dialog and
     * returns without marking anything executed; completion happens later in ConfirmClickListener.
     * The start and stop ids come from screenState cast to TaxometerView, so a different
     * screenState type throws ClassCastException. Unavailable 18 and unmatched ids go to the
     * parent.
     */
    @Override
    public void handleCommand(int commandId, int sourceId) {
        boolean res = false;

        if (commandId == 18) {
            AppState state = AppState.getInstance();
            boolean phoneExists = state.isCommandAvailable(18, notifier);
            if (phoneExists) {
                // Built on the activity captured in onCreateView, so the view must have been
                // created before this command arrives.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle("Завершить заказ?");
                builder.setNegativeButton(StringResources.getString(activity, (short) 191), new FinishOrderCancelListener(this));
                builder.setPositiveButton(StringResources.getString(activity, (short) 190), new ConfirmClickListener(this));
                builder.setCancelable(true);
                AlertDialog alert = builder.create();
                alert.show();

                // Styling is applied after show(). The early return skips onCommandExecuted and
                // updateButtons, because nothing has run until the driver confirms.
                DialogUtils.applyStyle(getActivity(), alert, true, true);
                return;
            } else {
                res = false;
            }
        } else if (commandId == ((TaxometerView) screenState).startTaxometerCommandId) {
            ServiceManager.getInstance().startTaxometer();
            res = true;
        } else if (commandId == ((TaxometerView) screenState).stopTaxometerCommandId) {
            ServiceManager.getInstance().stopTaxometer();
            res = true;
        }


        // Only start and stop get here with res true. They notify the command host and then
        // refresh the buttons.
        if (res) {
            commandHost.onCommandExecuted();
            updateButtons();
        } else {
            super.handleCommand(commandId, sourceId);

        }
    }


}
