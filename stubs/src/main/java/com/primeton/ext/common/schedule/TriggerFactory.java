// Stand-in for the host's trigger factory: a Quartz cron trigger (fires once when no cron) between start and end.
package com.primeton.ext.common.schedule;

import java.util.Date;

import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;

public class TriggerFactory {
	public static ITrigger getCommonTrigger(final String cronExpression, final Date startTime, final Date endTime) {
		return taskName -> TriggerBuilder.newTrigger().withIdentity(taskName).startAt(startTime).endAt(endTime)
				.withSchedule(cronExpression == null ? (ScheduleBuilder) SimpleScheduleBuilder.simpleSchedule()
						: CronScheduleBuilder.cronSchedule(cronExpression))
				.build();
	}
}
