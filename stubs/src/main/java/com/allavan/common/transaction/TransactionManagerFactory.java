// Stand-in for the host's transaction manager factory: a thread's transaction binds one connection per data
// source (auto-commit off) from begin to commit or rollback; closing that connection meanwhile does not end it.
package com.allavan.common.transaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class TransactionManagerFactory {

	private static final ThreadLocal<ThreadTransaction> CURRENT = ThreadLocal.withInitial(ThreadTransaction::new);

	public static ITransactionManager getTransactionManager() {
		return CURRENT.get();
	}

	/** The connection of the data source in the thread's transaction, opened once; outside a transaction a new one. */
	public static Connection getConnection(String dsName, Callable<Connection> opener) throws Exception {
		ThreadTransaction tx = CURRENT.get();
		if (tx.depth == 0) {
			return opener.call();
		}
		Connection conn = tx.connections.get(dsName);
		if (conn == null) {
			conn = opener.call();
			conn.setAutoCommit(false);
			tx.connections.put(dsName, conn);
		}
		Connection real = conn;
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			if ("close".equals(method.getName())) {
				return null;
			}
			try {
				return method.invoke(real, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static class ThreadTransaction implements ITransactionManager {
		private int depth;
		private boolean rollbackOnly;
		private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();

		public void begin() {
			depth++;
		}

		public void commit() {
			end(false);
		}

		public void rollback() {
			end(true);
		}

		// An inner end only marks a rollback; the outermost one commits or rolls back and closes every connection.
		private void end(boolean rollback) {
			if (depth == 0) {
				return;
			}
			rollbackOnly |= rollback;
			if (--depth > 0) {
				return;
			}
			SQLException failure = null;
			for (Connection conn : connections.values()) {
				try {
					if (rollbackOnly) {
						conn.rollback();
					} else {
						conn.commit();
					}
				} catch (SQLException e) {
					failure = e;
				} finally {
					try {
						conn.close();
					} catch (SQLException e) {
						failure = failure == null ? e : failure;
					}
				}
			}
			connections.clear();
			rollbackOnly = false;
			if (failure != null) {
				throw new IllegalStateException(failure.getMessage(), failure);
			}
		}
	}
}
