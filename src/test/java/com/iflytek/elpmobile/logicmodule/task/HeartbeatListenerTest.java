/*
 * Checks how HeartbeatListener runs IHeartbeat entries, once by feeding onTick explicit times and
 * once through the HandleTask it is given. Counting reports a fixed period and counts its runs.
 */
package com.iflytek.elpmobile.logicmodule.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatListenerTest {

	private static class Counting implements IHeartbeat {
		final long period;
		int runs = 0;

		Counting(long period) {
			this.period = period;
		}

		@Override
		public long getPeriod() {
			return period;
		}

		@Override
		public void onHeartbeat() {
			runs++;
		}
	}

	@Test
	public void eachHeartbeatRunsOnTheFirstTickAndThenOncePerPeriod() {
		HeartbeatListener listener = HeartbeatListener.getInstance(new HandleTask());
		Counting every10s = new Counting(10000);
		Counting every30s = new Counting(30000);
		listener.addTimerList(new ArrayList<IHeartbeat>(Arrays.asList(every10s, every30s)));

		// Seven ticks at 1,000,000 ms plus 0, 10,000 … 60,000: the 10 s entry runs on each of them
		// (7), the 30 s entry at +0, +30,000 and +60,000 (3).
		for (long t = 0; t <= 60000; t += 10000) {
			listener.onTick(1000000 + t);
		}

		assertEquals(7, every10s.runs);
		assertEquals(3, every30s.runs);
	}

	@Test
	public void aRecreatedServiceDrivesTheListenerWithItsNewTaskAndList() {
		HandleTask oldTask = new HandleTask();
		oldTask.startTask();
		HeartbeatListener listener = HeartbeatListener.getInstance(oldTask);
		// A period of 0 means every tick that reaches this entry runs it.
		Counting first = new Counting(0);
		listener.addTimerList(new ArrayList<IHeartbeat>(Arrays.asList((IHeartbeat) first)));
		oldTask.run();
		assertEquals(1, first.runs);

		HandleTask newTask = new HandleTask();
		newTask.startTask();
		Counting second = new Counting(0);
		List<IHeartbeat> list = new ArrayList<IHeartbeat>(Arrays.asList((IHeartbeat) second));
		// getInstance with a new task and a new list must rebind the listener, so from here the
		// new task drives only the new list.
		HeartbeatListener.getInstance(newTask).addTimerList(list);
		newTask.run();
		assertEquals(1, second.runs);
		// The old task runs once more, yet neither count moves: it no longer drives the listener
		// and the first list was dropped.
		oldTask.run();

		assertEquals(1, first.runs);
		assertEquals(1, second.runs);
	}
}
