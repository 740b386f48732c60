/*
 * Scheduler subscriber that re-sends a network RepeatRequest for a given process and step on each
 * tick, with at most one copy outstanding. Periodical requests keep going until cancelled; any
 * other type sends once and then reports itself cancelled. RegistrationController owns the single
 * instance and calls onResponse when a reply or error for its requestId arrives.
 */
package ru.calbeto.taxi.driver.model;

import ru.calbeto.monitor.Subscriber;
import ru.calbeto.utils.ids.IdGenerator;
import ru.calbeto.utils.ids.RequestManager;

class RepeatRequest implements Subscriber {

	public RepeatRequest(RegistrationController controller_arg, int process_arg, int step_arg, String rtype_arg, String uid_arg, String command_arg, int interval_arg) {
		controller = controller_arg;
		process = process_arg;
		step = step_arg;
		cancelled = false;
		completed = false;
		inFlight = false;
		requestId = 0;
		
		requestType = rtype_arg;
		uid = uid_arg;
		command = command_arg;
		periodical = requestType != null && requestType.equalsIgnoreCase("periodical");
		
		intervalSeconds = interval_arg;
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	/**
	 * Comparisons ignore letter case; the request type is not compared here.
	 */
	public boolean matches(String uid_arg, String command_arg) {
		return uid_arg.equalsIgnoreCase(uid) && command_arg.equalsIgnoreCase(command);
	}
	public boolean isDifferent(String requestType_arg, String uid_arg, String command_arg) {
		return 
			!requestType_arg.equalsIgnoreCase(requestType) || 
			!uid_arg.equalsIgnoreCase(uid) ||
			!command_arg.equalsIgnoreCase(command);
	}
	RegistrationController controller;
	int process;
	int step;
	boolean cancelled;
	boolean completed;
	
	String requestType;
	String uid;
	String command;
	boolean periodical;
	
	int intervalSeconds;
	boolean inFlight;
	long requestId;
	
	
	@Override
	public void onTick() {
		// inFlight stays set until onResponse, so ticks during a slow reply send nothing.
		if (!inFlight) {
			inFlight = true;
			requestId = IdGenerator.nextLong();
			ru.calbeto.taxi.driver.net.request.RepeatRequest action = new ru.calbeto.taxi.driver.net.request.RepeatRequest(requestId, uid, process, step, controller);
			controller.setBusy(true);
			RequestManager.enqueue(action);

			// One-shot requests are marked completed as soon as they are sent.
			if (!periodical) {
				completed = true;
			}
		}
	}
	
	/**
	 * True only for a live request with the same type, uid and command.
	 */
	public boolean isRedundant(String requestType_arg, String uid_arg, String command_arg) {
		return !isCancelled() && !isDifferent(requestType_arg, uid_arg, command_arg);
	}

	@Override
	public boolean isCancelled() {
		return completed || cancelled;
	}

	@Override
	public int getPeriod() {
		// Seconds to milliseconds, e.g. 5 gives 5000.
		return intervalSeconds*1000;
	}

	

	public long getRequestId() {
		return requestId;
	}

	public void onResponse() {
		inFlight = false;
		if (!periodical) {
			completed = true;
		}
	}
}
