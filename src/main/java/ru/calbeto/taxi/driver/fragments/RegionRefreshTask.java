package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.monitor.Subscriber;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Readiness is kept on owner, so owner must be set before the task runs.
 */
class RegionRefreshTask implements Subscriber {
	ZoneGridPresenter owner;

	public void requestUpdate() {
		owner.ready = true;
	}

	@Override
	public void refresh() {
		if (DebugFlags.isEnabled())
			ErrorReporter.warn("Запрашиваем обновление списка районов");
		// Updates the host's container visibility, then marks the owner ready again.
		owner.host.updateContainerVisibility();
		owner.ready = true;
	}

	@Override
	public boolean isReady() {
		return owner.ready;
	}

	@Override
	public int getPeriod() {
		// Сообщаем менеджеру задач, что
		// интервал изменения - 60 секунд
		return 60000;
	}
}
