// Stand-in for the host's trace logger factory: log4j 1.2 loggers, set up from log4j.properties of the config folder.
package com.allavan.runtime.core;

import com.allavan.system.logging.Logger;

import org.apache.log4j.PropertyConfigurator;

import java.io.File;

public class TraceLoggerFactory {
	static {
		File settings = new File(ApplicationContext.getInstance().getApplicationConfigPath(), "log4j.properties");
		if (settings.isFile()) {
			PropertyConfigurator.configure(settings.getPath());
		}
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	/** The logger is named "trace.<contribution>.<component>", so the settings can set a level per contribution. */
	public static Logger getContributionTraceLogger(String contributionName, String componentName) {
		return new Logger(org.apache.log4j.Logger.getLogger("trace." + contributionName + "." + componentName));
	}
}
