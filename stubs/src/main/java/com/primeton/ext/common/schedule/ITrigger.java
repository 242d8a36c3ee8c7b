// Stand-in for the host's task trigger: builds the Quartz trigger of a task.
package com.primeton.ext.common.schedule;

import org.quartz.Trigger;

public interface ITrigger {
	Trigger toTrigger(String taskName);
}
