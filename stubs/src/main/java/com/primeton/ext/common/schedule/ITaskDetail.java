// Stand-in for the host's scheduled task: what a Quartz job of the task runs, and its description.
package com.primeton.ext.common.schedule;

import java.util.Map;

public interface ITaskDetail {
	String getName();

	boolean isStateful();

	/** taskName, taskType, targetQName, targetOperation, args, isStateful. */
	Map<String, Object> getInfo();

	void execute() throws Exception;
}
