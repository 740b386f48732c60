/*
 * Shows one auction (a TimedEntry) with its description, its price and time labels, and a progress
 * bar that shrinks over the auction's remaining time. Three paths end the screen: the ready button
 * calls confirmAuction, the close button calls cancelAuction, and the end of the bar animation
 * calls submitAfterHide. All three share the confirmed flag, so only the first of them sends a
 * report and a sendAuction request.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.menu.model.TimedEntry;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.MarkupText;
import ru.calbeto.taxi.driver.util.StyledText;

public final class AuctionConfirmFragment
        extends
        BaseFragment {
    TimedEntry auction;
    View readyButton;
    private TextView priceView;
    private TextView timeView;
    /**
     * Set by the first of the three actions; later calls return at once, so sendAuction goes out
     * at most once per fragment instance.
     */
    boolean confirmed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auction_confirmation, container, false);
        priceView = (TextView) view.findViewById(R.id.selected_price);
        timeView = (TextView) view.findViewById(R.id.selected_time);
        readyButton = view.findViewById(R.id.btnReady);
        view.findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        view.findViewById(R.id.btnReady).setOnClickListener(new ReadyClickListener(this));
        View progressBar = view.findViewById(R.id.progress);
        //анимация: линейка сокращается: время работы анимации - это время до завершения аукциона
        Animation barAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_to_right);
        // Animation.setDuration takes milliseconds, so getTimeLeft() is used as the time left in
        // ms. When the bar's animation ends, submitAfterHide runs.
        barAnimation.setDuration(auction.getTimeLeft());
        barAnimation.setAnimationListener(new AnimationEndListener(this, progressBar));
        // reset rewinds the animation and clearAnimation drops any animation already attached to
        // the bar, so the run starts fresh.
        barAnimation.reset();
        progressBar.clearAnimation();
        progressBar.startAnimation(barAnimation);
        //описание аукциона
        String element = auction.getLabel();
        // если в описании есть теги форматирования и стилизации
        if (!MarkupText.hasTags(element))
            ((TextView) view.findViewById(R.id.description)).setText(element);
        else {
            // разбираем разметку описания
            StyledText markedString = MarkupText.parse(element);
            ((TextView) view.findViewById(R.id.description)).setText(markedString.buildSpannable());
        }
        // getSecond() feeds the price label and getFirst() the time label; both must be non-null
        // because their label is read directly.
        priceView.setText(auction.getSecond().label);
        timeView.setText(auction.getFirst().label);
        return view;
    }

    /**
     * Must be called before onCreateView, which reads auction without a null check.
     */
    public void setAuction(TimedEntry auction) {
        this.auction = auction;
    }

    // Нажатие кнопки УЧАСТВОВАТЬ
    void confirmAuction() {
        if (confirmed)
            return;
        confirmed = true;
        ReportingToggle.send(new Message2(67, auction.getName()));
        // The ready path passes getCode() where the timeout and close paths pass getLevel(); the
        // kind argument and the report message are the same in all three.
        ServiceManager.getInstance().sendAuction(auction.getCode(), auction.getKind());
    }

    // Окончание времени аукциона (анимация линейки закончилась)
    void submitAfterHide() {
        if (confirmed)
            return;
        confirmed = true;
        ReportingToggle.send(new Message2(67, auction.getName()));
        ServiceManager.getInstance().sendAuction(auction.getLevel(), auction.getKind());
    }

    // Нажатие кнопки закрытия
    void cancelAuction() {
        if (confirmed)
            return;
        confirmed = true;
        ReportingToggle.send(new Message2(67, auction.getName()));
        ServiceManager.getInstance().sendAuction(auction.getLevel(), auction.getKind());
    }

}
