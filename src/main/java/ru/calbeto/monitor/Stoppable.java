/*
 * Contract for anything that can be told to stop its work.
 */
package ru.calbeto.monitor;

public interface Stoppable {
	void stop();
}
