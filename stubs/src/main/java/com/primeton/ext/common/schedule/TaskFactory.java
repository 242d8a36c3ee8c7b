// Stand-in for the host's task factory: a method task calls a static method of the class targetQName;
// a service or logic-flow task calls the operation of the service targetQName in the in-process ServiceRegistry.
package com.primeton.ext.common.schedule;

import com.allavan.sca.host.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

public class TaskFactory {
	public static ITaskDetail getSCAServiceTask(String taskName, String targetQName, String targetOperation,
			Object[] params, boolean isStateful) {
		return new Task(taskName, 1, targetQName, targetOperation, params, isStateful);
	}

	public static ITaskDetail getLogicflowTask(String taskName, String targetQName, String targetOperation,
			Object[] params, boolean isStateful) {
		return new Task(taskName, 2, targetQName, targetOperation, params, isStateful);
	}

	public static ITaskDetail getMethodTask(String taskName, String targetQName, String targetOperation,
			Object[] params, boolean isStateful) {
		return new Task(taskName, 3, targetQName, targetOperation, params, isStateful);
	}

	private static class Task implements ITaskDetail {
		private final Map<String, Object> info = new HashMap<String, Object>();

		Task(String taskName, int taskType, String targetQName, String targetOperation, Object[] args, boolean isStateful) {
			info.put("taskName", taskName);
			info.put("taskType", taskType);
			info.put("targetQName", targetQName);
			info.put("targetOperation", targetOperation);
			info.put("args", args);
			info.put("isStateful", isStateful);
		}

		public String getName() {
			return (String) info.get("taskName");
		}

		public boolean isStateful() {
			return (Boolean) info.get("isStateful");
		}

		public Map<String, Object> getInfo() {
			return info;
		}

		public void execute() throws Exception {
			String target = (String) info.get("targetQName");
			String operation = (String) info.get("targetOperation");
			Object[] args = (Object[]) info.get("args");
			if ((Integer) info.get("taskType") == 3)
				ServiceRegistry.invoke(Class.forName(target), null, operation, args);
			else
				ServiceRegistry.locate(target).invoke(operation, args);
		}
	}
}
