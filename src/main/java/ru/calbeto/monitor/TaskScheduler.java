/*
 * Keeps a list of subscriptions and a daemon Timer that fires SchedulerTask every 500 ms; that
 * task decides which subscribers are due. getInstance lazily creates the shared instance, and
 * reset stops its timer and drops it, together with its subscriptions, so the next getInstance
 * starts fresh.
 */
package ru.calbeto.monitor;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TaskScheduler implements Stoppable {
	static TaskScheduler instance;

	Object lock = new Object();

	Vector listeners = new Vector();

	TimerTask task = new SchedulerTask(this);

	/**
	 * Daemon timer, so it does not keep the process alive on its own.
	 */
	Timer timer = new Timer("Контроллер периодических заданий", true);

	protected TaskScheduler() {
		// First beat after 500 ms, then every 500 ms, so periods are honoured at that granularity:
		// a period of 1200 runs about every 1500 ms.
		timer.schedule(task, 500, 500); // Пульс
	}

	public static synchronized TaskScheduler getInstance() {
		if (instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	public static void reset() {
		getInstance().stop();
		instance = null;
	}

	@Override
	public void stop() {
		// A second stop finds timer null and does nothing; a stopped instance keeps its
		// subscriptions but never runs them.
		if (timer != null) {
			timer.cancel(); // Остановим пульс
			timer = null;
		}
	}

	public final void addListener(Subscriber subscriber) {
		addListener(subscriber, false);
	}

	public final void addListener(Subscriber subscriber, boolean first) {
		synchronized (lock) {
			// Проверим, что такого подписчика не должно быть
			for (int i = 0; i < listeners.size(); i++) {
				Subscription subscription = (Subscription) (listeners.elementAt(i));
				// Subscribers are compared by identity; a second add of the same object is
				// ignored.
				if (subscription.subscriber == subscriber) {
					return;
				}
			}
			listeners.add(new Subscription(this, subscriber, first));
		}
	}

	public final void removeListener(Subscriber subscriber) {
		if (subscriber != null) {
			synchronized (lock) {
				for (int i = listeners.size() - 1; i >= 0; i--) {
					Subscription subscription = (Subscription) (listeners.elementAt(i));
					if (subscription.subscriber == subscriber) {
						listeners.remove(i);
					}
				}
			}
		}
	}
}
