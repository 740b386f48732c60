/*
 * Displays an auction offer and lets the user step through prices and times before sending a bid.
 * The DualListSelection passed to setAuction must be set before onCreateView, which reads it at
 * once. The close button, the submit area and four stepping buttons each get a small listener
 * class. Stepping listeners change the selection on the shared auction object, then refresh
 * priceView or timeView. submitBid sends the current price and time through ServiceManager, with a
 * report message before and after.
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
import ru.calbeto.taxi.driver.menu.model.DualListSelection;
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
public class AuctionFragment extends BaseFragment {
	/*
	 * Индикатор цены
	 */
	TextView priceView;
	/*
	 * Индикатор времени
	 */
	TextView timeView;
	/*
	 * Текст кнопки подтверждения
	 */
	private TextView promptPriceView;
	/**
	 * Set through setAuction. No method here checks it for null.
	 */
	DualListSelection auction;

	/**
	 * Заказ берут по предложенной цене или пользователь сам предлагает цену
	 */
	final void updatePromptText() {
		// The null check comes first. With no offered code, the button always asks the user to
		// propose a price.
		Integer code = auction.getOfferedPriceCode();
		// The text depends on whether the selected price is the offered one. For example, offered
		// code 5 with selected id 5 shows auction_take, while selected id 6 shows
		// auction_offer_price.
		if (code != null && code == auction.getSelectedPrice().id) {
			promptPriceView.setText(getString(R.string.auction_take));
		} else {
			promptPriceView.setText(getString(R.string.auction_offer_price));
		}
	}

	/**
	 * Price and time are read at call time, so the bid reflects any stepping done since the view
	 * was built.
	 */
	final void submitBid() {
		// Отмечаем событие
		ReportingToggle.send(new Message2(67, auction.getName()));
		// Получаем выбранный вариант
		Choice price = auction.getSelectedPrice();
		// A time is read and sent along with the price.
		Choice time = auction.getSelectedTime();
		// Отсылаем ставку
		ServiceManager.getInstance().sendBid(auction.getName(), price, time);
		// Отмечаем её в истории
		ReportingToggle.send(new Message2(70, auction.getName()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_auction, container,
				false);
		priceView = (TextView) root.findViewById(R.id.selected_price);
		timeView = (TextView) root.findViewById(R.id.selected_time);
		promptPriceView = (TextView) root.findViewById(R.id.btnPromptPrice);
		// The close button, submit container and stepping buttons must all exist in
		// fragment_auction, because listeners are attached without null checks.
		View closeButton = root.findViewById(R.id.close);
		// Панель может быть закрыта
		closeButton.setOnClickListener(new AuctionCloseListener(this));
		// или ставка отправляется
		root.findViewById(R.id.btnPromptPriceContainer)
				.setOnClickListener(new AuctionSubmitBidListener(this));
		// Each stepping listener moves one step, -1 or +1, and repaints only its own label. The
		// price listeners also refresh the prompt text.
		View lessPrice = root.findViewById(R.id.lessPrice);
		lessPrice.setOnClickListener(new AuctionLessPriceListener(this));
		View morePrice = root.findViewById(R.id.morePrice);
		morePrice.setOnClickListener(new AuctionMorePriceListener(this));
		View lessTime = root.findViewById(R.id.lessTime);
		lessTime.setOnClickListener(new AuctionLessTimeListener(this));
		View moreTime = root.findViewById(R.id.moreTime);
		moreTime.setOnClickListener(new AuctionMoreTimeListener(this));
		// ----Выводим условия аукциона-----//
		String content = auction.getTitle();
		// A plain title is shown as is. A title with markup tags is parsed and shown as styled
		// spannable text.
		if (!MarkupText.hasTags(content)) {
			((TextView) root.findViewById(R.id.description)).setText(content);
		} else {
			StyledText formatted = MarkupText.parse(content);
			((TextView) root.findViewById(R.id.description))
					.setText(formatted.buildSpannable());
		}
		// Установим значения для отображения
		priceView.setText(auction.getSelectedPrice().label);
		// The labels start from the current selection. updatePromptText runs only after
		// promptPriceView has been assigned above.
		timeView.setText(auction.getSelectedTime().label);
		// Уточним подсказку
		updatePromptText();
		return root;
	}

	/**
	 * Задать отображаемый аукцион
	 */
	public void setAuction(DualListSelection auction) {
		// Stores the reference only. Call this before the view is created.
		this.auction = auction;
	}
}
