// Stand-in for the host's application context: the config and work folders, from the system
// properties app.config.path and app.work.path.
package com.allavan.runtime.core;

public class ApplicationContext {
	private static final ApplicationContext INSTANCE = new ApplicationContext();

	public static ApplicationContext getInstance() {
		return INSTANCE;
	}

	public String getApplicationConfigPath() {
		return System.getProperty("app.config.path");
	}

	public String getApplicationWorkPath() {
		return System.getProperty("app.work.path");
	}
}
