package com.allavan.foundation.database;

import com.allavan.das.entity.DASManager;
import com.allavan.das.entity.IDASCriteria;
import com.allavan.das.entity.IDASSession;
import com.allavan.das.sql.INamedSqlSession;
import com.allavan.das.sql.NamedSqlSessionFactory;
import com.allavan.foundation.data.DataObjectUtil;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.util.List;

/**
 * Paged queries. An instance carries a page condition (begin, length, whether to count, and the
 * count found); the static methods take a com.allavan.foundation.PageCond data object instead.
 * Each query opens and closes its own connection and session, as DatabaseUtil does.
 */
public class Pagination {

	public static final String PAGE_COND = "com.allavan.foundation.PageCond";

	private int begin;

	private int length;

	private boolean isCount;

	private int count;

	public Pagination(int begin, int length, boolean isCount) {
		this.begin = begin;
		this.length = length;
		this.isCount = isCount;
	}

	/**
	 * The count found by the last query when isCount, otherwise 0.
	 */
	public int getCount() {
		return count;
	}

	public DataObject[] doQuery(String dsName, DataObject criteria) {
		DataObject pageCond = DataObjectUtil.createDataObject(PAGE_COND);
		pageCond.setInt("begin", begin);
		pageCond.setInt("length", length);
		pageCond.setBoolean("isCount", isCount);
		DataObject[] rows = doQueryPageCond(dsName, criteria, pageCond);
		count = pageCond.getInt("count");
		return rows;
	}

	/**
	 * criteria is a criteria entity or a template of an entity. When isCount, every match is first
	 * counted into count; then the rows [begin, begin + length) are returned.
	 */
	public static DataObject[] doQueryPageCond(String dsName, DataObject criteria, DataObject pageCond) {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = DASManager.createDasSession(conn);
			IDASCriteria dasCriteria;
			if (DataObjectUtil.checkEntityName(criteria, CriteriaUtil.CRITERIA)) {
				dasCriteria = DASManager.queryForm2DASCriteria(criteria, session);
			} else {
				dasCriteria = DASManager.template2DASCriteria(criteria, session);
			}
			if (pageCond.getBoolean("isCount")) {
				pageCond.setInt("count", session.count(dasCriteria));
			}
			List<DataObject> list = session.query(dasCriteria, pageCond.getInt("begin"), pageCond.getInt("length"));
			return list.toArray(new DataObject[list.size()]);
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}

	/**
	 * The same over a named SQL statement: count is the number of rows the statement gives.
	 */
	public static Object[] doQueryByNamedSqlPageCond(String dsName, String nameSqlId, DataObject pageCond, Object parameterObject) {
		Connection conn = null;
		INamedSqlSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = NamedSqlSessionFactory.createSQLMapSession(conn);
			if (pageCond.getBoolean("isCount")) {
				pageCond.setInt("count", session.count(nameSqlId, parameterObject));
			}
			List<?> list = session.queryForList(nameSqlId, parameterObject, pageCond.getInt("begin"), pageCond.getInt("length"));
			return list.toArray();
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}
}
