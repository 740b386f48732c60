/*
 * Service desk request screen. onCreate shows a progress view, gives the topic wheel an empty
 * adapter, registers the handler with ServiceManager and requests the category list. Either
 * showCategories or a type 49 message then fills the wheel from ServerConfig's service list and
 * shows the topic selector. Sending checks the text and category, then posts a new chain and
 * ticket, adding an order ident while an order is active. Each request body is a set of key=value
 * lines separated by newlines, sent through runRequest to an HTTP path on serviceDeskHost.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.state.AppState;
import ru.calbeto.taxi.driver.app.servicedesk.ServiceDeskCategory;
import ru.calbeto.taxi.driver.states.OrderState;
import ru.calbeto.taxi.driver.states.ServiceState;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.controls.wheel.AbstractWheelView;
import ru.calbeto.taxi.driver.ui.controls.wheel.adapters.WheelItemAdapter;
import ru.calbeto.taxi.driver.util.AppVersion;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.StringUtils;

/**
 * Обращение в сервис-деск из приложения водителя
 */
public class SeviceDeskActivity extends ActivityBase {

	/**
	 * Shown while categories load, then hidden and replaced by topicSelector.
	 */
	View progressContainer;
	View topicSelector;
	/**
	 * Found by the same id as topicSelector, so the wheel and the selector are one view.
	 */
	AbstractWheelView topicWheel;
	EditText messageInput;

	/**
	 * Empty text is rejected first. A ticket is sent only when the wheel exists and ServerConfig
	 * holds services; otherwise the no-category message appears. Exceptions are reported by their
	 * message only.
	 */
	final void sendMessage() {
		try {
			String message = messageInput.getText().toString();

			if (StringUtils.isEmpty(message)) {
				onInfo(getString(R.string.service_desk__input_error__empty_message));
			} else {
				if ((topicWheel!=null) && ServerConfig.getInstance().hasServices()) {
					createTicket(getSelectedCategoryId(), message);
				} else {
					onInfo(getString(R.string.service_desk__input_error__no_selected_category));
				}
			}
		} catch (Exception e) {
			ErrorReporter2.reportMessage(e.getMessage());
		}
	}

	private int getSelectedCategoryId() {
		// The wheel's current position indexes this same Vector, which the wheel adapter was built
		// from, so the two orders must match.
		Vector<ServiceDeskCategory> all = ServerConfig.getInstance().getServices();
		ServiceDeskCategory category = all.elementAt(topicWheel.getCurrentItem());
		return category.id;
	}

	/**
	 * Closes the screen through ServiceDeskCloseTask on the handler after 5000 ms, that is 5 s.
	 */
	final void scheduleClose() {
		handler.postDelayed(new ServiceDeskCloseTask(this), 5000);
	}

	/**
	 * The body gives product type, protocol version and member type, then this driver's member and
	 * peer ids; ServiceDeskResponseHandler takes the reply.
	 */
	final void requestCategories() {
		StringBuilder out = new StringBuilder();
		out.append("product_type=1").append('\n');
		out.append("ver=1").append('\n');
		out.append("member_type=2").append('\n');
		out.append("id_member=").append(ServerConfig.memberId)
				.append('\n');
		out.append("peer_id=").append(ServerConfig.peerId)
				.append('\n');
		out.append("peer_id_domain=")
				.append(ServerConfig.peerIdDomain).append('\n');

		runRequest(String.format("http://%s/get_chain_categoryes", ServerConfig.serviceDeskHost), out
				.toString(), new ServiceDeskResponseHandler(this));
	}

	/**
	 * Shows the success message and closes the screen at once, with no delay.
	 */
	final void onMessageSent() {
		onInfo(getString(R.string.service_desk__send_message_success));
		finish();
	}

	/**
	 * Builds the ticket body from the chosen category id and the escaped text. chain_comment
	 * carries the app version name and a fixed platform line, escaped together as one value.
	 */
	private void createTicket(int topic, String message) {
		Calendar now = GregorianCalendar.getInstance();

		DateFormat corpDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// The creation time is always sent in GMT as day.month.year hours:minutes:seconds.
		corpDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

		StringBuilder buffer = new StringBuilder();
		buffer.append(AppVersion.getVersionName(this)).append('\n');
		buffer.append("taxi;android;driver").append('\n');

		StringBuilder out = new StringBuilder();
		out.append("product_type=1").append('\n');
		out.append("ver=1").append('\n');
		out.append("member_type=2").append('\n');
		out.append("id_member=").append(ServerConfig.memberId).append('\n');
		out.append("create_datetime=").append(corpDateFormat.format(now.getTime())).append('\n');
		out.append("id_class=").append(topic).append('\n');
		out.append("message=").append(StringUtils.escape(message)).append('\n');
		out.append("chain_comment=").append(StringUtils.escape(buffer.toString())).append('\n');

		ServiceState top = ServiceManager.getInstance().getState();

		// order_ident is added only while the service state is an OrderState and the stored ident
		// has exactly two colon-separated parts with a non-empty second part. Example: the ident
		// "A:77" with peerId 5 and peerIdDomain 2 gives order_ident=5_2_77, while "A:" or "A:B:C"
		// adds nothing.
		if ((top!=null) && (top instanceof OrderState)) {
			AppState state = AppState.getInstance();
			String orderIdent = state.getOrderIdent();
			if (!StringUtils.isEmpty(orderIdent)) {
				String[] chunks = orderIdent.split(":");
				if ((chunks.length == 2) && (!StringUtils.isEmpty(chunks[1]))) {
					String order = String
							.format("%d_%d_%s", ServerConfig.peerId,
									ServerConfig.peerIdDomain, chunks[1]);
					out.append("order_ident=").append(order).append('\n');
				}
			}
		}

		out.append("peer_id=").append(ServerConfig.peerId)
				.append('\n');
		out.append("peer_id_domain=").append(ServerConfig.peerIdDomain).append('\n');

		runRequest(String.format("http://%s/new_chain_and_ticket", ServerConfig.serviceDeskHost), out.toString(),
				new SendMessageResponseHandler(this));
	}

	/**
	 * Stores the categories in ServerConfig before building the wheel, so getSelectedCategoryId
	 * later reads this same list. With no services, the wheel keeps its previous adapter, but the
	 * selector is still shown.
	 */
	void showCategories(Vector<ServiceDeskCategory> items) {
		ServerConfig config = ServerConfig.getInstance();
		config.setServices(items);

		if (config.hasServices()) {
			WheelItemAdapter adapter = new ServiceDeskAdapter(this, this,
					(ServiceDeskCategory[]) items.toArray(new ServiceDeskCategory[items.size()]));
			adapter.setItemLayout(R.layout.vwheel_item_wo_divider);
			adapter.setItemTextId(R.id.text);
			adapter.setCyclic(true);
			topicWheel.setViewAdapter(adapter);
		}

		setViewVisibility(progressContainer, View.GONE);
		setViewVisibility(topicSelector, View.VISIBLE);
	}

	final void showAlert(String message) {
		onWarning(message);
	}

	/**
	 * Shows the message, then closes the screen 5 seconds later through scheduleClose.
	 */
	final void showErrorAndClose(String message) {
		onInfo(message);
		scheduleClose();
	}

	@Override
	protected void handleCommand(Message2 message) {
		switch (message.type) {
			// Type 49 carries a Boolean. true rebuilds the wheel from the categories already held
			// in ServerConfig; false closes the screen after the 5 second delay.
			case 49:
				boolean hasCategories = (Boolean) message.body;

				if (hasCategories) {
					ServerConfig config = ServerConfig.getInstance();
					if (config.hasServices()) {
						Vector<ServiceDeskCategory> items = config.getServices();
						WheelItemAdapter adapter = new ServiceDeskWheelAdapter(this, this,
								(ServiceDeskCategory[]) items.toArray(new ServiceDeskCategory[items.size()]));
						adapter.setItemLayout(R.layout.vwheel_item_wo_divider);
						adapter.setItemTextId(R.id.text);
						adapter.setCyclic(true);
						topicWheel.setViewAdapter(adapter);
					}

					setViewVisibility(progressContainer, View.GONE);
					setViewVisibility(topicSelector, View.VISIBLE);
				} else {
					scheduleClose();
				}
				break;
			default:
				super.handleCommand(message);
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_service_desk_message;
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.test);
	}

	@Override
	protected String getSubtitleText() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressContainer = findViewById(R.id.progress_container);
		// The progress view stays visible and the selector hidden until the categories arrive.
		setViewVisibility(progressContainer, View.VISIBLE);
		topicSelector = findViewById(R.id.topicSelector);
		setViewVisibility(topicSelector, View.GONE);

		View sendButton = findViewById(R.id.btnSend);
		if (sendButton!=null) {
			sendButton.setOnClickListener(new ServiceDeskClickListener(this));
		}

		messageInput=(EditText) findViewById(R.id.customMessage);

		topicWheel=(AbstractWheelView)findViewById(R.id.topicSelector);

		// An empty adapter is set first, so the wheel already has an adapter while the categories
		// load.
		String[] stringItems=new String[0];
		WheelItemAdapter adapter = new WheelItemAdapter(this,
				stringItems);
		adapter.setItemLayout(R.layout.vwheel_item_wo_divider);
		adapter.setItemTextId(R.id.text);
		adapter.setCyclic(true);
		topicWheel.setViewAdapter(adapter);

		topicWheel.addChangeListener(new ServiceDeskWheelListener(this));

		Window window=getWindow();
		// The keyboard opens with the screen, and the window resizes around it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Registered here and released in onDestroy, so handleCommand gets ServiceManager messages
		// while the screen exists.
		ServiceManager.getInstance().register(handler);
		requestCategories();
	}


	@Override public void onDestroy()
	{
		Window window=getWindow();
		// Returns the window to a mode in which the keyboard does not resize it, before the screen
		// goes away.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		ServiceManager.getInstance().unregister(handler, false);
		super.onDestroy();
	}

}
