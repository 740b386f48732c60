/*
 * Checks that the TaskScheduler singleton ticks each subscriber at its own period and drops a
 * subscriber once it reports cancelled.
 */
package ru.calbeto.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class TaskSchedulerTest {

	static class Counter implements Subscriber {
		final int period;
		/**
		 * volatile because the scheduler's thread bumps ticks and reads cancelled while the test
		 * thread does the opposite.
		 */
		volatile int ticks;
		volatile boolean cancelled;

		Counter(int period) {
			this.period = period;
		}

		public void onTick() {
			ticks++;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public int getPeriod() {
			return period;
		}
	}

	@After
	public void tearDown() {
		// Resets the singleton after each test so listeners do not carry over.
		TaskScheduler.reset();
	}

	@Test
	public void ticksAtPeriodAndDropsCancelled() throws Exception {
		TaskScheduler scheduler = TaskScheduler.getInstance();
		Counter fast = new Counter(100);
		Counter slow = new Counter(900);
		scheduler.addListener(fast);
		scheduler.addListener(slow);
		// Waits up to 10 s, polling every 20 ms, for six fast ticks.
		long end = System.currentTimeMillis() + 10000;
		while (fast.ticks < 6 && System.currentTimeMillis() < end) Thread.sleep(20);
		// The 500 ms beat ticks the fast one each beat, the 900 ms one every second beat.
		assertTrue("fast " + fast.ticks, fast.ticks >= 6);
		assertTrue("slow " + slow.ticks, slow.ticks >= 2 && slow.ticks <= 4);

		slow.cancelled = true;
		int before = slow.ticks;
		// 1200 ms spans more than one 900 ms period, so a still-registered slow counter would have
		// ticked again.
		Thread.sleep(1200);
		assertEquals(before, slow.ticks);
		// Only the fast counter is left once the cancelled one is dropped.
		assertEquals(1, scheduler.listeners.size());
	}
}
