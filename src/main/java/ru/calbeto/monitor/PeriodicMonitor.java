/*
 * Runs a subclass's tick on the calling thread, sleeping intervalMs after each one, until stop
 * sets a volatile flag, so one cycle lasts tick time plus intervalMs. An exception from tick is
 * logged and the loop goes on. An interruption ends the loop only after stop, so calling stop and
 * then interrupting ends a sleeping monitor at once.
 */
package ru.calbeto.monitor;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

/**
 * Calls tick, then sleeps intervalMs, in a loop, until stop.
 */
public abstract class PeriodicMonitor implements Runnable {

	protected int intervalMs;

	protected Terminal terminal;

	volatile boolean stopped = false;

	public PeriodicMonitor(int intervalMs, Terminal terminal) {
		this.intervalMs = intervalMs;
		this.terminal = terminal;
	}

	public void stop() {
		stopped = true;
		ErrorReporter.info("Монитор терминала остановлен");
	}

	protected abstract void tick();

	@Override
	public void run() {
		while (!stopped) {
			try {
				tick();
				Thread.sleep(intervalMs);
			} catch (InterruptedException e) {
				if (!stopped) {
					ErrorReporter2.logError("Ошибка в мониторинге терминала: " + e.getLocalizedMessage(), e);
				} else {
					return;
				}
			} catch (Exception e) {
				ErrorReporter2.logError("Ошибка в мониторинге терминала: " + e.getLocalizedMessage(), e);
			}
		}
		ErrorReporter.info("TerminalMonitor terminated");
	}

}
