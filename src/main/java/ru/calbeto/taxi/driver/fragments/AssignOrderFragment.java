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
import ru.calbeto.taxi.driver.menu.model.ListSelection;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.util.Choice;
import ru.calbeto.taxi.driver.util.MarkupText;
import ru.calbeto.taxi.driver.util.StyledText;

/**
 * Обеспечивает взаимодействие пользователя с аукционом
 * <p>
 * Отображает список параметров аукциона, обеспечивает управление ими.
 * </p>
 */
public class AssignOrderFragment extends BaseFragment {
	/*
	 * Индикатор времени
	 */
	TextView timeView;
	/*
	 * Текст кнопки подтверждения
	 */
	private TextView promptPriceView;
	/**
	 * Must be set through setOrder before onCreateView, which reads it without a null check.
	 */
	ListSelection order;
	/**
	 * Ответ на заказ уже отправлен
	 */
	boolean confirmed = false;

	/**
	 * Текст кнопки подтверждения
	 */
	private void updatePromptText() {
		// Always shows the take label here, whatever choice is selected.
		promptPriceView.setText(getString(R.string.auction_take));

	}

	/**
	 * Replies only once, because confirmed blocks repeat taps. Stops the countdown and sends the
	 * order priority as the chosen value.
	 */
	final void acceptOrder() {
		if (!confirmed) {
			confirmed = true;
			ServiceManager.getInstance().stopCountdown();
			// Отмечаем событие
			ReportingToggle.send(new Message2(67, order.getName()));
			// Отсылаем ответ
			ServiceManager.getInstance().sendAccept(order.getPriority(),
					order.getCode());
		}
	}

	/**
	 * Replies once with the selected choice id. Unlike acceptOrder, it does not stop the
	 * countdown.
	 */
	final void acceptOrderAtPrice() {
		if (!confirmed) {
			confirmed = true;
			// Отмечаем событие
			ReportingToggle.send(new Message2(67, order.getName()));
			// Получаем выбранный вариант
			Choice time = order.getSelected();
			// Отсылаем ответ
			ServiceManager.getInstance().sendAccept(time.id, order.getCode());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_assign_order, container,
				false);
		timeView = (TextView) root.findViewById(R.id.selected_time);
		promptPriceView = (TextView) root.findViewById(R.id.btnPromptPrice);
		View closeButton = root.findViewById(R.id.close);
		// Панель может быть закрыта
		closeButton.setOnClickListener(new OrderCloseListener(this));
		// или заказ принимается
		root.findViewById(R.id.btnPromptPriceContainer)
				.setOnClickListener(new OrderAcceptAtPriceListener(this));
		View lessTime = root.findViewById(R.id.lessTime);
		lessTime.setOnClickListener(new OrderLessTimeListener(this));
		View moreTime = root.findViewById(R.id.moreTime);
		moreTime.setOnClickListener(new OrderMoreTimeListener(this));
		// ----Выводим условия аукциона-----//
		String content = order.getTitle();
		// Plain titles are shown as they are. Only titles with markup tags are parsed into styled
		// text.
		if (!MarkupText.hasTags(content)) {
			((TextView) root.findViewById(R.id.description)).setText(content);
		} else {
			StyledText formatted = MarkupText.parse(content);
			((TextView) root.findViewById(R.id.description))
					.setText(formatted.buildSpannable());
		}
		// ---- Панель времени ---//
		if (order.getTotal() > 0) {
			// Счётчик не нулевой - показываем убывающий индикатор
			setViewVisibility(root.findViewById(R.id.delimeter), View.GONE);
			setViewVisibility(root.findViewById(R.id.progress_container),
					View.VISIBLE);
			View progress = root.findViewById(R.id.progress);
			// Without a progress view the container is still shown, but no animation runs.
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
				Animation emptyProgress = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slideout_to_right);
				// getTotal() is in seconds, so a total of 30 gives a 30000 ms animation.
				emptyProgress.setDuration(order.getTotal() * 1000);
				emptyProgress
						.setAnimationListener(new ProgressAnimationListener(
								this, progress));
				emptyProgress.reset();
				// Clears any earlier animation on the view so the bar starts again from its full
				// width.
				progress.clearAnimation();
				progress.startAnimation(emptyProgress);
			}
		} else {
			// Активного таймера нет
			setViewVisibility(root.findViewById(R.id.delimeter), View.VISIBLE);
			setViewVisibility(root.findViewById(R.id.progress_container),
					View.GONE);
		}
		// Установим значения для отображения
		timeView.setText(order.getSelected().label);
		// Уточним подсказку
		updatePromptText();
		return root;
	}

	/**
	 * Задать отображаемый заказ
	 */
	public void setOrder(ListSelection event) {
		// Only stores the order. Call this before the view is created.
		this.order = event;
	}
}
