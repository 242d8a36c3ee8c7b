// Stand-in for the host's configuration factory: sys-config.xml, user-config.xml, user-local-config.xml of the
// config folder and each contribution's contributions/<name>/contribution.xml, each read once.
package com.allavan.common.config;

import com.allavan.infra.config.Configuration;
import com.allavan.runtime.core.ApplicationContext;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationFactory {
	private static final Map<String, Configuration> CONFIGS = new ConcurrentHashMap<String, Configuration>();

	private static Configuration get(String path) {
		return CONFIGS.computeIfAbsent(path,
				p -> new Configuration(new File(ApplicationContext.getInstance().getApplicationConfigPath(), p)));
	}

	public static Configuration getContributionConfiguration(String contributionName) {
		return get("contributions/" + contributionName + "/contribution.xml");
	}

	public static Configuration getUserConfiguration() {
		return get("user-config.xml");
	}

	public static Configuration getUserLocalConfiguration() {
		return get("user-local-config.xml");
	}

	public static Configuration getSystemConfiguration() {
		return get("sys-config.xml");
	}
}
