/*
 * Shows a two-button alert screen whose message, button labels and actions come from an ItemView
 * held in the base screen's screenState. onCreateView inflates the layout and calls bindViews.
 * bindViews fills the text, wires each button to a listener that runs the matching action, and
 * stores the button bar in commandBar. findPrimaryButton and findSecondaryButton return the same
 * two views the listeners are attached to.
 */
package ru.calbeto.taxi.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.ItemView;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public class AlertFragment extends AbstractCommandScreen {
	/**
	 * Корневое представление
	 */
	View rootView;
	ItemView alertData;
	TextView firstButton2;
	TextView secondButton2;

	public AlertFragment(AppView appView, Notifier notifier, ActivityListener listener) {
		super(appView, notifier, null, listener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ErrorReporter.log("FragmentAlert: onCreateView()");
		rootView = inflater.inflate(R.layout.alert, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override
	protected void bindViews(View view) {
		firstButton2 = (TextView)view.findViewById(R.id.ca_b_first_command);
		secondButton2 = (TextView)view.findViewById(R.id.ca_b_second_command);
		// screenState must hold an ItemView before the view is created: another type fails the
		// cast, and null makes the setText calls below throw.
		alertData = (ItemView) this.screenState;
		TextView messageText = (TextView) view
				.findViewById(R.id.ca_v_content_text);
		// Заполнили внешность
		messageText.setText(alertData.content);
		// Настроили кнопки
		firstButton2.setText(alertData.firstLabel);
		firstButton2.setOnClickListener(new AlertFirstButtonListener(this));
		secondButton2.setText(alertData.secondLabel);
		secondButton2.setOnClickListener(new AlertSecondButtonListener(this));
		// commandBar is assigned and super.bindViews is called last, so anything the base binding
		// does with the command bar finds it already set.
		commandBar = (LinearLayout)view.findViewById(R.id.ca_ll_buttons);
		super.bindViews(view);
	}

	@Override
	protected View findPrimaryButton(View v) {
		return v.findViewById(R.id.ca_b_first_command);
	}

	@Override
	protected View findSecondaryButton(View v) {
		return v.findViewById(R.id.ca_b_second_command);
	}

	/**
	 * Обработчик нажатия пользователем на одну из кнопок
	 */
	@Override
	protected void onCommandSelected(int button) {
		// Index 0 selects the first action and any other index selects the second. Unlike the
		// click listeners, this path does not catch exceptions from the action.
		if (button == 0) {
			alertData.firstAction.onClick(null);
		} else {
			alertData.secondAction.onClick(null);
		}
	}
}
