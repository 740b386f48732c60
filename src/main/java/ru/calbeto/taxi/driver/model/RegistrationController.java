/*
 * Drives self-registration against the server as a sequence of screens. startRegistration sends
 * the first request with any uid saved under sr_uid, and the send methods post the user's answers;
 * each request names this object as its callback. onSuccess reads the reply's data to replace
 * currentScreen, save the candidate uid, start or stop a RepeatRequest, or end the process on
 * cancellation or completion. It then publishes the screen through ReportingToggle. Failures of
 * any kind end in onError, which shows the error and re-publishes the current screen.
 */
package ru.calbeto.taxi.driver.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.Vector;

import org.json.JSONObject;

import ru.calbeto.monitor.TaskScheduler;
import ru.calbeto.monitor.message.Credentials;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.net.request.InitRequest;
import ru.calbeto.taxi.driver.net.request.MultiValuesRequest;
import ru.calbeto.taxi.driver.net.request.PhotoRequest;
import ru.calbeto.taxi.driver.net.request.SingleValueRequest;
import ru.calbeto.taxi.driver.net.request.TextActionRequest;
import ru.calbeto.taxi.driver.util.ApiClient;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.IdGenerator;
import ru.calbeto.utils.ids.JsonUtils;
import ru.calbeto.utils.ids.Request;
import ru.calbeto.utils.ids.RequestCallback;
import ru.calbeto.utils.ids.RequestManager;

public final class RegistrationController implements RequestCallback {
	/**
	 * Static, so every controller instance shares the same screen.
	 */
	static Screen sharedScreen;

	private Screen parseScreen(JSONObject json) {
		return Screen.parse(json);
	}

	/**
	 * At most one scheduled repeat exists; it is replaced or cancelled by the methods below and
	 * dropped when registration is cancelled or completed.
	 */
	RepeatRequest repeatRequest;
	
	private void startRepeatRequest(int process, int step, String rtype, String uid, String command, boolean isRepeat, int interval) {
		// An identical live repeat (same rtype, uid and command, compared ignoring case) is left
		// running instead of being restarted; anything else replaces it after the old one is
		// cancelled.
		if (repeatRequest != null) {
			if (repeatRequest.isRedundant(rtype, uid, command)) {
				return;
			}
			else {
				repeatRequest.cancel();
			}
		}
		repeatRequest = new RepeatRequest(this, process, step, rtype, uid, command, interval);
		TaskScheduler.getInstance().addListener(repeatRequest);
	}
	
	private void showMessage(String message) {
		ReportingToggle.send(new Message2(9, message));
	}
	
	/**
	 * Cancels only when uid and command match the current repeat, whatever its type.
	 */
	private void cancelRepeatRequest(String uid, String command) {
		if (repeatRequest != null) {
			if (repeatRequest.matches(uid, command)) {
				repeatRequest.cancel();
			}
		}
	}
	
	/**
	 * Unlike deactivate, clears finished, so isAwaitingInput becomes true again.
	 */
	public void reset() {
		state = RegistrationState.Init;
		currentScreen = null;
		finished =  false;
	}

	public void sendAction(String uid, int process, int step, int actionId) {
		TextActionRequest action = new TextActionRequest(IdGenerator.nextLong(), this, uid, process, step, actionId);
		setBusy(true);
		RequestManager.enqueue(action);
	}

	public void sendPhoto(String uid, int process, int step, int actionId, Bitmap image) {
		PhotoRequest action = new PhotoRequest(IdGenerator.nextLong(), uid, process, step, actionId, image, this);
		setBusy(true);
		RequestManager.enqueue(action);
	}

	public void sendValue(String uid, int process, int step, int actionId, String value) {
		// Keeps the typed value on the screen, so re-showing currentScreen after an error still
		// shows what the user entered.
		if (currentScreen instanceof SingleFieldScreen) {
			SingleFieldScreen singleFieldScreen = (SingleFieldScreen)currentScreen;
			singleFieldScreen.value = value;
		}
		SingleValueRequest action = new SingleValueRequest(IdGenerator.nextLong(), this, uid, process, step, actionId, value);
		setBusy(true);
		RequestManager.enqueue(action);
	}

	public void sendValues(String uid, int process, int step, int actionId, Vector values) {
		MultiValuesRequest action = new MultiValuesRequest(IdGenerator.nextLong(), this, uid, process, step, actionId, values);
		setBusy(true);
		RequestManager.enqueue(action);
	}

	public void setSharedScreen(Screen new_sharedScreen) {
		sharedScreen = new_sharedScreen;
	}

	@Override
	public boolean isMainThread() {
		return true;
	}

	@Override
	public void onSuccess(Request request) {
		try {
			boolean show = false;

			// The request's response text goes through ApiClient.send with two fixed string
			// arguments, and its result is what is checked and parsed below.
			String result = ApiClient.getInstance().send(request.getResponseText(), "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz", "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4");
			if (JsonUtils.isResultOk(result)) {
				// Frees the repeat for its next tick only when this reply answers the repeat's own
				// request.
				if (repeatRequest != null && request.getRequestId() == repeatRequest.getRequestId()) {
					repeatRequest.onResponse();
				}
				setBusy(false);
				JSONObject jsonObject = JsonUtils.parseObject(result);
				// With org.json a missing data object throws, and the catch below handles it like
				// a server error.
				JSONObject jsonData = jsonObject.getJSONObject("data");
				if (jsonData != null) {
					// The new screen is stored now but shown only at the end, after the other keys
					// are handled.
					if (jsonData.has("view_type")) {
						Screen new_currentScreen = parseScreen(jsonData);
						if (new_currentScreen != null) {
							currentScreen = new_currentScreen;
							show = true;
						}
					}
					JSONObject candidat_info_json_obj;
					if (jsonData.has("candidat_info")) {
						candidat_info_json_obj = jsonData.getJSONObject("candidat_info");
						if (candidat_info_json_obj.has("uid")) {
							String uid_val = candidat_info_json_obj.getString("uid");
							if (!StringUtils.isEmpty(uid_val)) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppAplication.appContext);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString("sr_uid", uid_val);
								editor.commit();
							}
						}
					}
					// Example: {uid:"u1", command:"c", process:2, step:3, is_repeat:true,
					// rtype:"periodical", interval:5} schedules a repeat every 5000 ms; any other
					// rtype keeps interval at -1 and the request is sent once. With cancel true
					// only uid and command are read.
					if (jsonData.has("repeat_request")) {
						JSONObject repeat_request_json_obj = jsonData.getJSONObject("repeat_request");
						String uid_val = repeat_request_json_obj.getString("uid");
						String command_val = repeat_request_json_obj.getString("command");
						boolean cancel_val = false;
						if (repeat_request_json_obj.has("cancel"))
							cancel_val = repeat_request_json_obj.getBoolean("cancel");
						if (cancel_val) {
							cancelRepeatRequest(uid_val, command_val);
						}
						else {
							int process_val = repeat_request_json_obj.getInt("process");
							int step_val = repeat_request_json_obj.getInt("step");

							boolean is_repeat = repeat_request_json_obj.getBoolean("is_repeat");
							String rtype_val = repeat_request_json_obj.getString("rtype");
							int interval = -1;
							if (rtype_val != null && rtype_val.equalsIgnoreCase("periodical"))
								interval = repeat_request_json_obj.getInt("interval");
							startRepeatRequest(process_val, step_val, rtype_val, uid_val, command_val, is_repeat, interval);
						}
					}
					
					// Cancellation returns before the screen is shown, so a screen sent in the
					// same reply is stored but not published.
					if (jsonData.has("reg_canceled")) {
						boolean reg_canceled = jsonData.getBoolean("reg_canceled");
						if (reg_canceled) {
							finished =  true;
							if (repeatRequest != null) {
								repeatRequest.cancel();
								repeatRequest = null;
							}
							ReportingToggle.send(new Message2(56));
							return;
						}
					}

					// Completion stores the login and password in the default shared preferences,
					// passes them on as Credentials and stops any repeat; like cancellation, it
					// returns without showing a screen.
					if (jsonData.has("reg_complited")) {
						state = RegistrationState.Complited;
						finished =  true;


						JSONObject result_json_obj = jsonData.getJSONObject("reg_complited");

						String SR_USER_ID_FIELD = "login";
						String SR_PASSWORD_FIELD = "password";

						String login_val = result_json_obj.getString(SR_USER_ID_FIELD);
						String password_val = result_json_obj.getString(SR_PASSWORD_FIELD);

						ReportingToggle.send(new Credentials(login_val, password_val));

						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppAplication.appContext);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("login", login_val);
						editor.putString("password", password_val);
						editor.commit();
						if (repeatRequest != null) {
							repeatRequest.cancel();
							repeatRequest = null;
						}
						return;
					}
				}
				if (show) {
					showCurrentScreen();
				}
			}
			else {
				// A non-ok result takes its message from the reply and, through the catch, follows
				// the same path as a parse failure.
				throw new Exception(JsonUtils.getMessage(result));
			}
		}
		catch (Exception e) {
			ErrorReporter.report(e);
			onError(request, e.getMessage());
		}
	}

	@Override
	public void onError(Request request, String error) {
		// Frees the repeat so a failed repeat request does not block later ticks.
		if (repeatRequest != null && request.getRequestId() == repeatRequest.getRequestId()) {
			repeatRequest.onResponse();
		}
		// A failed initial request shows the error and sends Message2(56), the same message sent
		// when registration is cancelled, and leaves busy set.
		if (request.getRequestId() == pendingRequestId) {
			showMessage(error);
			ReportingToggle.send(new Message2(56));
		}
		else if (request.getRequestId() == lastRequestId) {
			setBusy(false);
			showMessage(error);
			showCurrentScreen();
		}
		else {
			setBusy(false);
			showMessage(error);
			showCurrentScreen();
		}
	}

	public void setBusy(boolean isBusyArg) {
		busy = isBusyArg;
	}

	private boolean busy = false;
	private boolean finished = false;
	long pendingRequestId = 0;
	long lastRequestId = 0;

	RegistrationState state = RegistrationState.None;
	Screen currentScreen;

	/**
	 * Marks registration finished with no screen, so isAwaitingInput stays false until reset
	 * clears finished; startRegistration alone does not clear it.
	 */
	public void deactivate() {
		state = RegistrationState.None;
		currentScreen = null;
		finished = true;
	}

	public Screen getSharedScreen() {
		return sharedScreen;
	}

	/**
	 * True from startRegistration or reset until a reply finishes registration; completion also
	 * moves state to Complited.
	 */
	public boolean isAwaitingInput() {
		return state == RegistrationState.Init && !finished;
	}

	public void startRegistration() {
		state = RegistrationState.Init;

		setBusy(true);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppAplication.appContext);
		String prevUid = prefs.getString("sr_uid", "");

		// The id is kept so onError can tell a failure of this initial request from the others.
		pendingRequestId = IdGenerator.nextLong();
		InitRequest action = new InitRequest(pendingRequestId, prevUid, this);
		RequestManager.enqueue(action);
	}

	public void showCurrentScreen() {
		ReportingToggle.send(new Message2(52, currentScreen));
	}

	public boolean getBusy() {
		return busy;
	}
}
