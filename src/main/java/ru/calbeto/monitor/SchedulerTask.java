/*
 * One heartbeat of TaskScheduler's timer: under the scheduler's lock it drops cancelled
 * subscriptions and picks those that are pending or overdue, then calls their onTick outside the
 * lock, so a subscriber can add or remove listeners without deadlock.
 */
package ru.calbeto.monitor;

import java.util.TimerTask;
import java.util.Vector;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class SchedulerTask extends TimerTask {
	final TaskScheduler owner;

	SchedulerTask(TaskScheduler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			long curTime = System.currentTimeMillis();
			Vector callList = new Vector();
			synchronized (owner.lock) {
				// Walks backwards so that remove(i) shifts only entries already visited. E.g.
				// lastRun 1000 with period 2000 becomes due once curTime exceeds 3000.
				for (int i = owner.listeners.size() - 1; i >= 0; i--) {
					Subscription subscription = (Subscription) (owner.listeners.elementAt(i));
					if (subscription.subscriber.isCancelled()) {
						owner.listeners.remove(i);
					} else if (subscription.pending || ((curTime - subscription.lastRun) > subscription.period)) {
						subscription.pending = false;
						subscription.lastRun = curTime;
						callList.add(subscription.subscriber);
					}
				}
			}
			// Подписчиков вызываем уже вне блокировки, по локальной копии списка
			for (int i = 0; i < callList.size(); i++) {
				try {
					((Subscriber) callList.elementAt(i)).onTick();
				} catch (Exception e2) {
					ErrorReporter.error("Ошибка при выполнении задания", e2);
				}
			}
		} catch (Exception e) {
			ErrorReporter.error("Ошибка при выполнении периодических заданий", e);
		}
	}
}
