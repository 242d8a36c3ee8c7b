// Stand-in for the host's logger info helper: the current component's QName per thread, set by the host's part.
package com.primeton.common.logging.impl;

public class LoggerInfoHelper {
	private static final ThreadLocal<LoggerContext> CURRENT = ThreadLocal.withInitial(LoggerContext::new);

	public static LoggerContext getCurrentLoggerContext() {
		return CURRENT.get();
	}

	public static class LoggerContext {
		private String contextQName;

		public String getContextQName() {
			return contextQName;
		}

		public void setContextQName(String contextQName) {
			this.contextQName = contextQName;
		}
	}
}
