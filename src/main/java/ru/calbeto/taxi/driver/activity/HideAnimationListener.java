/*
 * Animation callback that hides MainActivity's popup layer once its animation finishes. The start
 * and repeat callbacks do nothing.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.view.animation.Animation;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class HideAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    HideAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            // Hidden at the end rather than the start so the layer stays visible while the
            // animation plays; GONE also frees its layout space.
            activity.popupLayer.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
