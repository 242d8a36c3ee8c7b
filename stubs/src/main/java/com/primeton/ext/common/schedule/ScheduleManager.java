// Stand-in for the host's schedule manager: hands tasks and triggers to the Quartz schedulers of SchedulerCache
// (job and trigger are both named after the task).
package com.primeton.ext.common.schedule;

import com.primeton.common.schedule.impl.SchedulerCache;

import java.util.HashMap;
import java.util.Map;

import org.quartz.CronTrigger;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

public class ScheduleManager {
	public static String[] getAllTaskName(String schedulerName) {
		try {
			return scheduler(schedulerName).getJobKeys(GroupMatcher.anyJobGroup()).stream().map(JobKey::getName)
					.sorted().toArray(String[]::new);
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	/** The task's info plus cronExpression, startTime, endTime, nextFireTime and state of its trigger; null when unknown. */
	public static Map<String, Object> getTaskDetail(String schedulerName, String taskName) {
		try {
			Scheduler scheduler = scheduler(schedulerName);
			JobDetail job = scheduler.getJobDetail(JobKey.jobKey(taskName));
			if (job == null)
				return null;
			Map<String, Object> detail = new HashMap<String, Object>(((ITaskDetail) job.getJobDataMap().get("task")).getInfo());
			Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey(taskName));
			if (trigger instanceof CronTrigger)
				detail.put("cronExpression", ((CronTrigger) trigger).getCronExpression());
			detail.put("startTime", trigger.getStartTime());
			detail.put("endTime", trigger.getEndTime());
			detail.put("nextFireTime", trigger.getNextFireTime());
			detail.put("state", scheduler.getTriggerState(trigger.getKey()).name());
			return detail;
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	public static void addTask(String schedulerName, ITaskDetail task, ITrigger trigger) {
		JobDetail job = JobBuilder.newJob(task.isStateful() ? StatefulTaskJob.class : TaskJob.class)
				.withIdentity(task.getName()).build();
		job.getJobDataMap().put("task", task);
		try {
			scheduler(schedulerName).scheduleJob(job, trigger.toTrigger(task.getName()));
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	public static void updateTask(String schedulerName, String taskName, ITrigger trigger) {
		try {
			scheduler(schedulerName).rescheduleJob(TriggerKey.triggerKey(taskName), trigger.toTrigger(taskName));
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	public static void deleteTask(String schedulerName, String taskName) {
		try {
			scheduler(schedulerName).deleteJob(JobKey.jobKey(taskName));
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	public static void pauseTask(String schedulerName, String taskName) {
		try {
			scheduler(schedulerName).pauseJob(JobKey.jobKey(taskName));
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	public static void resumeTask(String schedulerName, String taskName) {
		try {
			scheduler(schedulerName).resumeJob(JobKey.jobKey(taskName));
		} catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}

	private static Scheduler scheduler(String name) throws SchedulerException {
		return SchedulerCache.get(name);
	}

	public static class TaskJob implements Job {
		public void execute(JobExecutionContext context) throws JobExecutionException {
			try {
				((ITaskDetail) context.getMergedJobDataMap().get("task")).execute();
			} catch (Exception e) {
				throw new JobExecutionException(e);
			}
		}
	}

	@DisallowConcurrentExecution
	public static class StatefulTaskJob extends TaskJob {
	}
}
