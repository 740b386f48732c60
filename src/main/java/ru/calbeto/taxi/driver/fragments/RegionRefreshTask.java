package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.monitor.Subscriber;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Readiness is kept on owner, so owner must be set before the task runs.
 */
class RegionRefreshTask implements Subscriber {
	ZoneGridPresenter owner;

	RegionRefreshTask(ZoneGridPresenter owner) {
		this.owner = owner;
	}

	public void requestUpdate() {
		owner.ready = true;
	}

	@Override
	public void onTick() {
		if (DebugFlags.isEnabled())
			ErrorReporter.warn("Запрашиваем обновление списка районов");
		// Updates the owner's container visibility, then marks the owner ready again.
		owner.updateContainerVisibility();
		owner.ready = true;
	}

	@Override
	public boolean isCancelled() {
		return owner.ready;
	}

	@Override
	public int getPeriod() {
		// Сообщаем менеджеру задач, что
		// интервал изменения - 60 секунд
		return 60000;
	}
}
