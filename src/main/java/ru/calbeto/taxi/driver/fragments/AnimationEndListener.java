/*
 * Hides the auction's progress bar and hands control to the fragment's timeout submission once the
 * bar's shrinking animation finishes; start and repeat events are ignored.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.view.animation.Animation;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class AnimationEndListener
        implements
        Animation.AnimationListener {
    final AuctionConfirmFragment fragment;
    final View progressView;

    AnimationEndListener(AuctionConfirmFragment fragment, View progressView) {
        super();
        this.fragment = fragment;
        this.progressView = progressView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            progressView.setVisibility(View.GONE);
            // submitAfterHide checks the fragment's confirmed flag, so a timeout after the driver
            // has already pressed a button sends nothing more.
            fragment.submitAfterHide();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // ignore
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // ignore
    }
}
