// Stand-in for the host's connection helper: opens a data source of the config folder's datasources.properties
// (<name>.url/user/password; ${app.config.path} in a value is the config folder), the thread's transaction's
// connection when one is open.
package com.allavan.common.connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.runtime.core.ApplicationContext;

public class ConnectionHelper {

	private static Properties dataSources;

	public static Connection getCurrentContributionConnection(String dsName) {
		try {
			Properties ds = getDataSources();
			String url = ds.getProperty(dsName + ".url");
			if (url == null) {
				throw new IllegalArgumentException("no data source " + dsName);
			}
			return TransactionManagerFactory.getConnection(dsName,
					() -> DriverManager.getConnection(url, ds.getProperty(dsName + ".user", ""), ds.getProperty(dsName + ".password", "")));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static synchronized Properties getDataSources() throws Exception {
		if (dataSources == null) {
			String configPath = ApplicationContext.getInstance().getApplicationConfigPath();
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(new File(configPath, "datasources.properties"))) {
				props.load(in);
			}
			String folder = new File(configPath).getAbsolutePath().replace('\\', '/');
			for (String key : props.stringPropertyNames()) {
				props.setProperty(key, props.getProperty(key).replace("${app.config.path}", folder));
			}
			dataSources = props;
		}
		return dataSources;
	}
}
