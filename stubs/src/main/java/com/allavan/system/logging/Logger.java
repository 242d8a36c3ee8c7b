// Stand-in for the host's logger: hands on to a log4j 1.2 logger, params filled into {0}...
package com.allavan.system.logging;

import com.allavan.system.utility.StringUtil;

import org.apache.log4j.Level;

public class Logger {
	private final org.apache.log4j.Logger log4j;

	public Logger(org.apache.log4j.Logger log4j) {
		this.log4j = log4j;
	}

	public boolean isWarnEnabled() {
		return log4j.isEnabledFor(Level.WARN);
	}

	public void warn(String message) {
		log4j.log(Logger.class.getName(), Level.WARN, message, null);
	}

	public boolean isLevelEnabled(Level level) {
		return log4j.isEnabledFor(level);
	}

	public void log(Level level, String fqcn, String message, Object[] params, Throwable cause) {
		log4j.log(fqcn, level, StringUtil.format(message, params), cause);
	}
}
