/*
 * Wraps the scheduling engine for business logic, taking task settings from an SDO DataObject. add
 * and update build a task through TaskFactory, chosen by taskType, and a cron trigger through
 * TriggerFactory, then register them with ScheduleManager under a scheduler name. remove, pause
 * and resume need only the scheduler and task names. Each of these falls back to the scheduler
 * "default" when no name is given. The query methods pass their calls straight through to the
 * scheduling engine.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.system.annotation.Bizlet;
import com.primeton.common.schedule.impl.SchedulerCache;
import com.primeton.ext.common.schedule.ITaskDetail;
import com.primeton.ext.common.schedule.ITrigger;
import com.primeton.ext.common.schedule.ScheduleManager;
import com.primeton.ext.common.schedule.TaskFactory;
import com.primeton.ext.common.schedule.TriggerFactory;

import commonj.sdo.DataObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日程调度
 */
@Bizlet("Schedule operating tools")
public class ScheduleUtil {

	/**
	 * update reads these same properties with literal strings, so renaming either key must be
	 * mirrored there.
	 */
	private static final String SCHEDULER_NAME = "schedulerName";

	/**
	 * 任务名称
	 */
	private static final String TASK_NAME = "taskName";

	/**
	 * 进行某个SCA服务调用时使用该枚举
	 */
	public static final int TASK_TYPE_SERVICE = 1;

	/**
	 * 进行某个流程调用时使用该枚举
	 */
	public static final int TASK_TYPE_LOGICFLOW = 2;

	/**
	 * 进行某个Java类调用时使用该枚举
	 */
	public static final int TASK_TYPE_JAVA = 3;

	/**
	 * 获取调度模型内的所有时钟名称
	 */
	@Bizlet("Get all scheduler name")
	public static String[] getAllSchedulerName() {
		return SchedulerCache.keys();
	}

	/**
	 * 获取某个时钟内的所有任务名称
	 */
	@Bizlet("Get all task name")
	public static String[] getAllTaskName(final String schedulerName) {
		return ScheduleManager.getAllTaskName(schedulerName);
	}

	/**
	 * 获取任务信息
	 */
	@Bizlet("Get task information")
	public static Map<String, Object> get(String schedulerName,
			String taskName) {
		return ScheduleManager.getTaskDetail(schedulerName, taskName);
	}

	/**
	 * 添加某个任务
	 */
	@Bizlet("Add a task")
	public static void add(final DataObject scheduleInfo) {
		// 时钟名
		String schedulerName = scheduleInfo.getString(SCHEDULER_NAME);
		// A missing scheduler name sends the task to the scheduler called "default".
		if (schedulerName == null) {
			schedulerName = "default";
		}
		// 任务名称
		String taskName = scheduleInfo.getString(TASK_NAME);
		// QName
		String targetQName = scheduleInfo.getString("targetQName");
		// 目标名称
		String targetOperation = scheduleInfo.getString("targetOperation");
		// 是否有状态
		boolean isStateful = scheduleInfo.getBoolean("isStateful");

		// 目标数组参数
		List args = scheduleInfo.getList("args");
		// An absent "args" list becomes an empty array, so the task factories always get a
		// non-null parameter array.
		Object[] params = new Object[0];
		if (args != null) {
			params = args.toArray();
		}

		// Only 1 and 2 are matched. Any other value, such as 3 (TASK_TYPE_JAVA) or 0, falls to the
		// default branch and builds a Java method task.
		int taskType = scheduleInfo.getInt("taskType");
		ITaskDetail task = null;
		switch (taskType) {
		case TASK_TYPE_SERVICE:
			task = TaskFactory.getSCAServiceTask(taskName, targetQName,
					targetOperation, params, isStateful);
			break;
		case TASK_TYPE_LOGICFLOW:
			task = TaskFactory.getLogicflowTask(taskName, targetQName,
					targetOperation, params, isStateful);
			break;
		default:
			task = TaskFactory.getMethodTask(taskName, targetQName,
					targetOperation, params, isStateful);
			break;
		}
		// 开始调度时间
		Date startTime = scheduleInfo.getDate("startTime");
		// With no start time, the trigger counts from the moment add runs, so the first cron match
		// can fire right away.
		if (startTime == null) {
			// 立即执行
			startTime = new Date();
		}
		// 截至调度时间
		Date endTime = scheduleInfo.getDate("endTime");
		// 调度表达式
		String cronExpression = scheduleInfo.getString("cronExpression");
		// endTime may be null and is passed on as is. The cron expression is not checked here.
		ITrigger trigger = TriggerFactory.getCommonTrigger(cronExpression,
				startTime, endTime);
		ScheduleManager.addTask(schedulerName, task, trigger);
	}

	/**
	 * 修改某个任务
	 */
	@Bizlet("Modify a task")
	public static void update(final DataObject scheduleInfo) {
		// 时钟名
		String schedulerName = scheduleInfo.getString("schedulerName");
		// Uses the same "default" fallback as add, so a task added without a scheduler name is
		// found again here.
		if (schedulerName == null) {
			schedulerName = "default";
		}
		// 时钟信息
		// 开始调度时间
		Date startTime = scheduleInfo.getDate("startTime");
		// The trigger is always rebuilt, so an update without a start time restarts scheduling
		// from now.
		if (startTime == null) {
			// 立即执行
			startTime = new Date();
		}
		// 截至调度时间
		Date endTime = scheduleInfo.getDate("endTime");
		// 调度表达式
		String cronExpression = scheduleInfo.getString("cronExpression");
		ITrigger trigger = TriggerFactory.getCommonTrigger(cronExpression,
				startTime, endTime);
		// 任务信息
		String taskName = scheduleInfo.getString("taskName");
		String targetQName = scheduleInfo.getString("targetQName");

		// A present targetQName means the task itself is redefined and fully rebuilt. Without it,
		// only the timing changes and the stored task definition is kept.
		if (targetQName != null) {
			String targetOperation = scheduleInfo.getString("targetOperation");
			boolean isStateful = scheduleInfo.getBoolean("isStateful");

			// 目标数组参数
			List args = scheduleInfo.getList("args");
			Object[] params = new Object[0];
			if (args != null) {
				params = args.toArray();
			}

			int taskType = scheduleInfo.getInt("taskType");
			ITaskDetail task = null;
			switch (taskType) {
			case TASK_TYPE_SERVICE:
				task = TaskFactory.getSCAServiceTask(taskName, targetQName,
						targetOperation, params, isStateful);
				break;
			case TASK_TYPE_LOGICFLOW:
				task = TaskFactory.getLogicflowTask(taskName, targetQName,
						targetOperation, params, isStateful);
				break;
			default:
				task = TaskFactory.getMethodTask(taskName, targetQName,
						targetOperation, params, isStateful);
				break;
			}
			// 先删除再添加
			ScheduleManager.deleteTask(schedulerName, taskName);
			// Runs after deleteTask, so the rebuilt task takes the place of the old one under the
			// same name.
			ScheduleManager.addTask(schedulerName, task, trigger);
		}
		// 只修改调度信息
		else {
			// Swaps only the trigger of the existing task named by taskName.
			ScheduleManager.updateTask(schedulerName, taskName, trigger);
		}
	}

	/**
	 * 删除某个任务
	 */
	@Bizlet("Remove a task ")
	public static void remove(final DataObject scheduleInfo) {
		// 时钟名
		String schedulerName = scheduleInfo.getString(SCHEDULER_NAME);
		if (schedulerName == null) {
			schedulerName = "default";
		}
		// 任务名称
		String taskName = scheduleInfo.getString(TASK_NAME);
		// A null task name is passed through unchanged to ScheduleManager.
		ScheduleManager.deleteTask(schedulerName, taskName);
	}

	/**
	 * 停止某个任务
	 */
	@Bizlet("Pause a task")
	public static void pause(final DataObject scheduleInfo) {
		// 时钟名
		String schedulerName = scheduleInfo.getString(SCHEDULER_NAME);
		if (schedulerName == null) {
			schedulerName = "default";
		}
		// 任务名称
		String taskName = scheduleInfo.getString(TASK_NAME);
		// Paired with resume, which takes the same scheduler and task name pair to restart the
		// task.
		ScheduleManager.pauseTask(schedulerName, taskName);
	}

	/**
	 * 恢复某个任务（某个任务被暂停后，恢复执行）
	 */
	@Bizlet("Resume a task")
	public static void resume(final DataObject scheduleInfo) {
		// 时钟名
		String schedulerName = scheduleInfo.getString(SCHEDULER_NAME);
		if (schedulerName == null) {
			schedulerName = "default";
		}
		// 任务名称
		String taskName = scheduleInfo.getString(TASK_NAME);
		ScheduleManager.resumeTask(schedulerName, taskName);
	}

}
