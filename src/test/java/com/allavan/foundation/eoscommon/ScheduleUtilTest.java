/*
 * Runs ScheduleUtil tasks through real cron firings: each task calls the static hit or the
 * instance method ping, which put a marker on the RUNS queue, and awaitRun blocks until the
 * expected marker arrives. Task definitions are ScheduleInfo data objects that info builds from
 * name/value pairs. The tests use separate scheduler and task names (default/m1, s1/t1, s2/keep),
 * but all of them share RUNS, which is why awaitRun skips markers left by other tasks.
 */
package com.allavan.foundation.eoscommon;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.sca.host.ServiceRegistry;

import commonj.sdo.DataObject;

public class ScheduleUtilTest {
	/**
	 * Filled by scheduler threads and drained by the test thread; the blocking queue handles that
	 * hand-off across threads.
	 */
	static final BlockingQueue<String> RUNS = new LinkedBlockingQueue<String>();
	/**
	 * EVERY_SECOND fires each second, while NEVER fires only in a year far ahead, so a task set to
	 * it stays scheduled but does not run during the test.
	 */
	static final String EVERY_SECOND = "* * * * * ?", NEVER = "0 0 0 1 1 ? 2099";

	public static void hit(String s) {
		RUNS.add(s);
	}

	public void ping(String s) {
		RUNS.add("svc:" + s);
	}

	/**
	 * Takes alternating property names and values; an odd count throws
	 * ArrayIndexOutOfBoundsException on kv[i + 1].
	 */
	static DataObject info(Object... kv) {
		DataObject o = DataObjectUtil.createDataObject("com.allavan.foundation.eoscommon.ScheduleInfo");
		for (int i = 0; i < kv.length; i += 2)
			o.set((String) kv[i], kv[i + 1]);
		return o;
	}

	/**
	 * No schedulerName or taskType is set, and the lifecycle test then finds the task under the
	 * scheduler named default.
	 */
	static DataObject methodTask(String arg) {
		return info("taskName", "m1", "targetQName", ScheduleUtilTest.class.getName(), "targetOperation", "hit", "args",
				Arrays.asList(arg), "cronExpression", EVERY_SECOND);
	}

	static void awaitRun(String expected) throws InterruptedException {
		// Discards markers from other tasks; if a 10-second poll returns nothing, s is null, the
		// loop stops and the assert fails.
		String s;
		do
			s = RUNS.poll(10, SECONDS);
		while (s != null && !s.equals(expected));
		assertEquals(expected, s);
	}

	@Test
	public void methodTaskLifecycle() throws Exception {
		ScheduleUtil.add(methodTask("a"));
		awaitRun("a");
		assertTrue(Arrays.asList(ScheduleUtil.getAllSchedulerName()).contains("default"));
		assertArrayEquals(new String[] { "m1" }, ScheduleUtil.getAllTaskName("default"));
		Map<String, Object> task = ScheduleUtil.get("default", "m1");
		assertEquals("hit", task.get("targetOperation"));
		// args are expected back as an array although the task was given a list.
		assertArrayEquals(new Object[] { "a" }, (Object[]) task.get("args"));
		assertEquals(EVERY_SECOND, task.get("cronExpression"));

		// An update carrying only the name and a cron is expected to keep the stored args.
		ScheduleUtil.update(info("taskName", "m1", "cronExpression", NEVER));
		task = ScheduleUtil.get("default", "m1");
		assertEquals(NEVER, task.get("cronExpression"));
		assertArrayEquals(new Object[] { "a" }, (Object[]) task.get("args"));

		// A full update replaces the args, so the next run puts b on the queue.
		ScheduleUtil.update(methodTask("b"));
		awaitRun("b");
		// The state is expected to read PAUSED after pause and NORMAL again after resume.
		ScheduleUtil.pause(info("taskName", "m1"));
		assertEquals("PAUSED", ScheduleUtil.get("default", "m1").get("state"));
		ScheduleUtil.resume(info("taskName", "m1"));
		assertEquals("NORMAL", ScheduleUtil.get("default", "m1").get("state"));
		ScheduleUtil.remove(info("taskName", "m1"));
		assertNull(ScheduleUtil.get("default", "m1"));
		assertEquals(0, ScheduleUtil.getAllTaskName("default").length);
	}

	@Test
	public void badCronKeepsTask() {
		DataObject keep = info("schedulerName", "s2", "taskName", "keep", "targetQName", ScheduleUtilTest.class.getName(),
				"targetOperation", "hit", "cronExpression", "0 0 12 * * ?");
		ScheduleUtil.add(keep);
		// The same object, now with a cron that does not parse, must make update throw and leave
		// the task registered under s2.
		keep.set("cronExpression", "every minute");
		assertThrows(RuntimeException.class, () -> ScheduleUtil.update(keep));
		assertArrayEquals(new String[] { "keep" }, ScheduleUtil.getAllTaskName("s2"));
	}

	@Test
	public void serviceTaskRunsThroughRegistry() throws Exception {
		// For a service task, targetQName is looked up in ServiceRegistry, so ping runs on this
		// instance and puts svc:x on the queue.
		ServiceRegistry.register("svc.Sched", new ScheduleUtilTest());
		ScheduleUtil.add(info("schedulerName", "s1", "taskName", "t1", "taskType", ScheduleUtil.TASK_TYPE_SERVICE,
				"targetQName", "svc.Sched", "targetOperation", "ping", "args", Arrays.asList("x"), "isStateful", true));
		awaitRun("svc:x");
		assertTrue(Arrays.asList(ScheduleUtil.getAllSchedulerName()).contains("s1"));
	}
}
