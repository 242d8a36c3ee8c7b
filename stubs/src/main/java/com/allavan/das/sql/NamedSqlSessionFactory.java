// Stand-in for the host's named-SQL session factory: opens iBatis 2 sessions on a given connection,
// the SqlMapClient being built once from the SQL map config of the config folder.
package com.allavan.das.sql;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.allavan.runtime.core.ApplicationContext;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.client.SqlMapSession;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

public class NamedSqlSessionFactory {

	private static SqlMapClient client;

	public static INamedSqlSession createSQLMapSession(Connection conn) {
		SqlMapSession session = getClient().openSession(conn);
		return new Session(session);
	}

	private static synchronized SqlMapClient getClient() {
		if (client == null) {
			// ${configPath} in the config file lets the SQL maps be named relative to the config folder.
			String configPath = ApplicationContext.getInstance().getApplicationConfigPath();
			Properties props = new Properties();
			props.setProperty("configPath", new File(configPath).toURI().toString());
			try (InputStream in = new FileInputStream(new File(configPath, "sql-map-config.xml"))) {
				client = SqlMapClientBuilder.buildSqlMapClient(in, props);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return client;
	}

	// A data object goes to iBatis as a map of its set properties; anything else as it is.
	private static Object toParameter(Object param) {
		if (!(param instanceof DataObject)) {
			return param;
		}
		DataObject dataObject = (DataObject) param;
		Map<String, Object> map = new HashMap<String, Object>();
		for (Object p : dataObject.getInstanceProperties()) {
			Property property = (Property) p;
			if (dataObject.isSet(property)) {
				map.put(property.getName(), dataObject.get(property));
			}
		}
		return map;
	}

	private interface SqlCall<T> {
		T run() throws SQLException;
	}

	// iBatis's checked SQLException leaves the session unchecked, its message kept.
	private static <T> T call(SqlCall<T> sqlCall) {
		try {
			return sqlCall.run();
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	private static class Session implements INamedSqlSession {
		private final SqlMapSession session;

		Session(SqlMapSession session) {
			this.session = session;
		}

		public List<?> queryForList(String id, Object parameterObject) {
			return call(() -> session.queryForList(id, toParameter(parameterObject)));
		}

		public List<?> queryForList(String id, Object parameterObject, int begin, int length) {
			return call(() -> session.queryForList(id, toParameter(parameterObject), begin, length));
		}

		public int count(String id, Object parameterObject) {
			int[] rows = new int[1];
			call(() -> {
				session.queryWithRowHandler(id, toParameter(parameterObject), row -> rows[0]++);
				return null;
			});
			return rows[0];
		}

		public Integer execute(String id, Object parameterObject) {
			return call(() -> session.update(id, toParameter(parameterObject)));
		}

		public void startBatch() {
			call(() -> {
				session.startBatch();
				return null;
			});
		}

		public int executeBatch() {
			return call(() -> session.executeBatch());
		}

		public void close() {
			session.close();
		}
	}
}
