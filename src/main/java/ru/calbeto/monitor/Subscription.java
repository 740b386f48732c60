/*
 * Per-subscriber record tied to one scheduler. The pending and lastRun fields are not final and
 * stay open to package code.
 */
package ru.calbeto.monitor;

/**
 * A subscriber's place in TaskScheduler: its period (read once, when it subscribes), the time of
 * its last tick and whether it is due at the next beat regardless (first).
 */
final class Subscription {
	final TaskScheduler owner;
	final Subscriber subscriber;
	final long period;
	boolean pending;
	long lastRun;

	Subscription(TaskScheduler owner, Subscriber subscriber, boolean first) {
		this.owner = owner;
		this.subscriber = subscriber;
		// The period is read only here, so a later change in getPeriod does not affect this
		// subscription.
		this.period = subscriber.getPeriod();
		this.pending = first;
		// lastRun starts at the time of subscribing, not at zero.
		this.lastRun = System.currentTimeMillis();
	}
}
