// Stand-in for the host's trigger factory: a Quartz cron trigger (fires once when no cron) between start and end.
package com.primeton.ext.common.schedule;

import java.util.Date;

import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

public class TriggerFactory {
	// the schedule is built at once, so a bad cron expression throws here
	public static ITrigger getCommonTrigger(final String cronExpression, final Date startTime, final Date endTime) {
		final ScheduleBuilder<?> schedule = cronExpression == null ? SimpleScheduleBuilder.simpleSchedule()
				: CronScheduleBuilder.cronSchedule(cronExpression);
		return taskName -> TriggerBuilder.newTrigger().withIdentity(taskName).startAt(startTime).endAt(endTime)
				.withSchedule(schedule).build();
	}
}
