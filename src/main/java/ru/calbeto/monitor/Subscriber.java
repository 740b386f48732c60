/*
 * The callbacks a scheduler polls: the tick action, the cancellation flag and the period.
 */
package ru.calbeto.monitor;

/**
 * A periodic job of TaskScheduler: onTick runs every getPeriod() ms until isCancelled() says true.
 */
public interface Subscriber {
	void onTick();

	boolean isCancelled();

	int getPeriod();
}
