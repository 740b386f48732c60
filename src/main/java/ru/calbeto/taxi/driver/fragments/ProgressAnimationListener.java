/*
 * Handles the end of the countdown animation that AssignOrderFragment starts with a duration of
 * the order's total times 1000 milliseconds. When it ends, it stops the service countdown, hides
 * the progress bar and sends a report message with code 67 and the order's name. The start and
 * repeat callbacks do nothing.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;
import android.view.animation.Animation;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ProgressAnimationListener implements Animation.AnimationListener {
	final AssignOrderFragment outer;
	final View progressView;

	ProgressAnimationListener(AssignOrderFragment outer, View progressView) {
		this.outer = outer;
		this.progressView = progressView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Errors, such as an order that is no longer set, are reported instead of thrown out of
		// the animation callback.
		try {
			// Анимация закончилась
			ServiceManager.getInstance().stopCountdown();
			// прячем бар
			progressView.setVisibility(View.GONE);
			ReportingToggle.send(new Message2(67, outer.order.getName()));
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
