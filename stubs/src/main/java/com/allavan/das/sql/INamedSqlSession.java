// Stand-in for the host's named-SQL session: runs iBatis 2 statements on one connection.
package com.allavan.das.sql;

import java.util.List;

public interface INamedSqlSession {

	List<?> queryForList(String id, Object parameterObject);

	List<?> queryForList(String id, Object parameterObject, int begin, int length);

	int count(String id, Object parameterObject);

	Integer execute(String id, Object parameterObject);

	void startBatch();

	int executeBatch();

	void close();
}
