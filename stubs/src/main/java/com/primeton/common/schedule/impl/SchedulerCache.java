// Stand-in for the host's scheduler cache: in-memory Quartz schedulers by name, created and started on first use.
package com.primeton.common.schedule.impl;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class SchedulerCache {
	private static final Map<String, Scheduler> SCHEDULERS = new TreeMap<String, Scheduler>();

	public static synchronized Scheduler get(String name) throws SchedulerException {
		Scheduler scheduler = SCHEDULERS.get(name);
		if (scheduler == null) {
			Properties props = new Properties();
			props.put("org.quartz.scheduler.instanceName", name);
			props.put("org.quartz.scheduler.makeSchedulerThreadDaemon", "true");
			props.put("org.quartz.threadPool.threadCount", "2");
			props.put("org.quartz.threadPool.makeThreadsDaemons", "true");
			props.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			scheduler = new StdSchedulerFactory(props).getScheduler();
			scheduler.start();
			SCHEDULERS.put(name, scheduler);
		}
		return scheduler;
	}

	public static synchronized String[] keys() {
		return SCHEDULERS.keySet().toArray(new String[0]);
	}
}
