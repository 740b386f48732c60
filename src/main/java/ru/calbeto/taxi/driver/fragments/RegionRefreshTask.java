package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.monitor.Subscriber;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Asks for the zone list every 60 s. Readiness is kept on owner: once owner.ready is set (stop()
 * or requestUpdate()) the task is cancelled.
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
		// The zone source asks for the zone cells again; the reply refills the grid.
		owner.zoneSource.onRefresh();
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
