/*
 * Static helpers run single entity operations against a data source named by dsName: insert,
 * update, save and delete, record and relation loading, LOB loading, queries and counts. Each
 * public call opens its own connection through getConnection, wraps it in a DAS session, makes its
 * session calls, and releases both through closeConnection on success and on failure. The
 * single-record and array write methods begin a transaction from the factory before opening the
 * connection. They commit after closing, or roll back and wrap the failure, while the template and
 * criteria-entity updates and deletes run without one. Criteria queries and count start a
 * transaction only when beginTxIfNecessary finds an upgrade lock, and the commit and rollback
 * helpers ignore a null manager. The expand-by methods reuse the paged queries with a window of
 * two rows and copy the first match into the caller's object.
 */
package com.allavan.foundation.database;

import com.allavan.common.connection.ConnectionHelper;
import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.das.entity.DASManager;
import com.allavan.das.entity.IDASCriteria;
import com.allavan.das.entity.IDASSession;
import com.allavan.das.entity.LockType;
import com.allavan.das.sql.INamedSqlSession;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.foundation.eoscommon.LogUtil;
import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.exception.EOSRuntimeException;
import com.allavan.system.logging.Logger;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.util.List;

/**
 * Holds only static methods and one logger. Each public method is exposed as a Bizlet whose first
 * parameter, the data source name, is a constant defaulting to "default".
 */
@Bizlet(value = "Database operating tools")
public class DatabaseUtil {

	/**
	 * The transaction is begun before the connection is taken, and connection and session are
	 * closed before commit. On any Throwable, including one thrown by commit after the close, the
	 * catch closes again, rolls back and rethrows as EOSRuntimeException with the cause kept.
	 */
	@Bizlet(value = "Insert a record", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void insertEntity(String dsName, DataObject dataObject) throws EOSRuntimeException {
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.insertEntity(dataObject);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000040", e);
		}

	}


	/**
	 * A null or empty array returns before any transaction or connection is created. Otherwise all
	 * records go through one insertEntityBatch call inside one transaction, so a failure anywhere
	 * leads to a single rollback.
	 */
	@Bizlet(value = "Batch insert record", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void insertEntityBatch(String dsName, DataObject[] dataObjects) throws EOSRuntimeException {
		if (dataObjects == null || dataObjects.length < 1) {
			return;
		}
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.insertEntityBatch(dataObjects);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000041", e);
		}
	}


	/**
	 * Single-record update with the same begin, close, commit or rollback sequence as
	 * insertEntity, wrapped under its own message code.
	 */
	@Bizlet(value = "Update a record", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void updateEntity(String dsName, DataObject dataObject) throws EOSRuntimeException {
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.updateEntity(dataObject);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000042", e);
		}
	}


	/**
	 * Null or empty input returns early as in insertEntityBatch; otherwise one updateEntityBatch
	 * call runs under one transaction.
	 */
	@Bizlet(value = "Batch update records", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void updateEntityBatch(String dsName, DataObject[] dataObjects) throws EOSRuntimeException {
		if (dataObjects == null || dataObjects.length < 1) {
			return;
		}
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.updateEntityBatch(dataObjects);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000043", e);
		}

	}

	/**
	 * Builds a criteria from the template's values with the same session, then applies value's
	 * properties to the matching rows and returns the count the session reports. No transaction is
	 * begun here, and exceptions propagate unwrapped after the finally block releases session and
	 * connection.
	 */
	@Bizlet(value = "Updata records according to the SDO template", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int updateEntityByTemplate(String dsName, DataObject value, DataObject template) throws EOSRuntimeException {

		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			IDASCriteria criteria = DASManager.template2DASCriteria(template, session);
			return session.update(value, criteria);
		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * Works like updateEntityByTemplate, except the criteria comes from queryForm2DASCriteria
	 * applied to a criteria entity.
	 */
	@Bizlet(value = "Updata records according to the criteria entity", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int updateEntityByCriteriaEntity(String dsName, DataObject value, DataObject criteriaEntity) throws EOSRuntimeException {

		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			IDASCriteria criteria = DASManager.queryForm2DASCriteria(criteriaEntity, session);
			return session.update(value, criteria);
		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * Delegates to session.saveEntity under the insertEntity transaction sequence.
	 */
	@Bizlet(value = "Save a record", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void saveEntity(String dsName, DataObject dataObject) throws EOSRuntimeException {
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.saveEntity(dataObject);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000046", e);
		}

	}


	/**
	 * Saves every record with one saveEntities call in one transaction; null or empty input
	 * returns with no transaction opened.
	 */
	@Bizlet(value = " Save recoreds", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void saveEntities(String dsName, DataObject[] dataObjects) throws EOSRuntimeException {
		if (dataObjects == null || dataObjects.length < 1) {
			return;
		}
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.saveEntities(dataObjects);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000047", e);
		}

	}


	/**
	 * Deletes one record through the session under the same begin, close, commit or rollback
	 * sequence.
	 */
	@Bizlet(value = "Delete a recored according to the primary key", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void deleteEntity(String dsName, DataObject dataObject) throws EOSRuntimeException {
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.deleteEntity(dataObject);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000044", e);
		}
	}

	/**
	 * Null or empty input returns early; otherwise the whole array is deleted by one session call
	 * in one transaction.
	 */
	@Bizlet(value = "Batch delete recoreds according to the primary key", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void deleteEntityBatch(String dsName, DataObject[] dataObjects) throws EOSRuntimeException {
		if (dataObjects == null || dataObjects.length < 1) {
			return;
		}
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.deleteEntityBatch(dataObjects);
			closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000045", e);
		}

	}

	/**
	 * Deletes rows matching the template's criteria and returns the session's count, with no
	 * transaction and cleanup in finally.
	 */
	@Bizlet(value = "Delete recoreds according to SDO template", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int deleteByTemplate(String dsName, DataObject template) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			IDASCriteria criteria = DASManager.template2DASCriteria(template, session);
			return session.delete(criteria);
		} finally {
			closeConnection(session, conn);
		}

	}


	/**
	 * Criteria-entity form of deleteByTemplate: same flow, with the criteria built by
	 * queryForm2DASCriteria.
	 */
	@Bizlet(value = " Delete recoreds according to criteria entity", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int deleteByCriteriaEntity(String dsName, DataObject criteriaEntity) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			IDASCriteria criteria = DASManager.queryForm2DASCriteria(criteriaEntity, session);
			return session.delete(criteria);
		} finally {
			closeConnection(session, conn);
		}

	}

	/**
	 * Maps the session's boolean to an int, 1 when expandEntity reports true and 0 otherwise, so
	 * the result is always 0 or 1.
	 */
	@Bizlet(value = "Query according to the dataObject", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int expandEntity(String dsName, DataObject dataObject) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			if (!session.expandEntity(dataObject)) {
				return 0;
			}
			return 1;
		} finally {
			closeConnection(session, conn);
		}
	}
	/**
	 * Used only by the two expand-by methods, to warn when more than one row matched.
	 */
	private static final Logger logger = TraceLoggerFactory.getLogger(DatabaseUtil.class);

	/**
	 * Rejects a null template, a null dataObject or an untyped template, naming the missing piece
	 * in the message arguments. It also rejects a template whose entity name does not match the
	 * target's, before any connection is opened.
	 */
	@Bizlet(value = "Query  according to the  SDO template  and fill dataobject properties", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int expandEntityByTemplate(String dsName, DataObject template, DataObject dataObject) {
		if (template == null) {
			throw new EOSRuntimeException("24000030", new String[] { "template" });
		}
		if (dataObject == null) {
			throw new EOSRuntimeException("24000030", new String[] { "dataObject" });
		}
		if (template.getType() == null) {
			throw new EOSRuntimeException("24000030", new String[] { "template's type" });
		}
		if (!DataObjectUtil.checkEntityName(template, DataObjectUtil.getEntityName(dataObject))) {
			throw new EOSRuntimeException("24000052", new String[] { DataObjectUtil.getEntityName(template),
					DataObjectUtil.getEntityName(dataObject) });
		}
		// Asks for the window starting at 0 with length 2, enough to tell zero, one and several
		// matches apart without loading every match.
		DataObject[] dataObjects = queryEntitiesByTemplate(dsName, template, 0, 2);
		int count = dataObjects.length;
		if (count > 0) {
			DataObject tmp = dataObjects[0];
			// For a typed row only properties set on it are copied, so unset ones keep the
			// target's values. For an AnyType row every instance property is copied, unset or not.
			boolean checkIsSet = !"AnyType".equals(tmp.getType().getName());
			List<Property> properties = tmp.getInstanceProperties();
			for (Property property : properties) {
				if (checkIsSet) {
					if (tmp.isSet(property)) {
						dataObject.set(property, tmp.get(property));
					}
				} else {
					dataObject.set(property, tmp.get(property));
				}
			}
		}
		// Example: zero matches returns 0 and leaves dataObject untouched. One match copies and
		// returns 1. Two matches still copy the first row, log the template when warn logging is
		// on, and return -1.
		if (count > 1) {
			if (logger.isWarnEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("ExpandEntityByTemplate result size greater than 1");
				msg.append("\n");
				msg.append("the template is");
				msg.append("\n---------------------");
				msg.append(template);
				msg.append("\n---------------------");
				logger.warn(msg.toString());
			}
			return -1;
		}
		return count;
	}

	/**
	 * Takes the entity name from the criteria entity's _entity property rather than from its type,
	 * so a criteria entity without it is rejected before any query. The name must match the
	 * target's entity name.
	 */
	@Bizlet(value = "Query according to criteriaEntity and fill dataobject properties", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int expandEntityByCriteriaEntity(String dsName, DataObject criteriaEntity, DataObject dataObject) {
		if (criteriaEntity == null) {
			throw new EOSRuntimeException("24000030", new String[] { "criteriaEntity" });
		}
		if (dataObject == null) {
			throw new EOSRuntimeException("24000030", new String[] { "dataObject" });
		}
		String queryEntityName = criteriaEntity.getString("_entity");
		if (queryEntityName == null) {
			throw new EOSRuntimeException("24000030", new String[] { "criteriaEntity's entity name" });
		}
		if (!DataObjectUtil.checkEntityName(dataObject, queryEntityName)) {
			throw new EOSRuntimeException("24000052", new String[] { queryEntityName,
					DataObjectUtil.getEntityName(dataObject) });
		}
		// Same two-row window and copy rules as expandEntityByTemplate; -1 again signals several
		// matches after the first has already been copied.
		DataObject[] dataObjects = queryEntitiesByCriteriaEntity(dsName, criteriaEntity, 0, 2);
		int count = dataObjects.length;
		if (count > 0) {
			DataObject tmp = dataObjects[0];
			boolean checkIsSet = !("AnyType".equals(tmp.getType().getName()));
			List<Property> properties = tmp.getInstanceProperties();
			for (Property property : properties) {
				if (checkIsSet) {
					if (tmp.isSet(property)) {
						dataObject.set(property, tmp.get(property));
					}
				} else {
					dataObject.set(property, tmp.get(property));
				}
			}
		}
		if (count > 1) {
			if (logger.isWarnEnabled()) {
				StringBuilder msg = new StringBuilder();
				msg.append("ExpandEntityByCriteriaEntity result size greater than 1");
				msg.append("\n");
				msg.append("the criteria entity is");
				msg.append("\n---------------------");
				msg.append(criteriaEntity);
				msg.append("\n---------------------");
				logger.warn(msg.toString());
			}
			return -1;
		}
		return count;
	}

	/**
	 * Reads the record with a locking read inside a new transaction. With no catch block, a
	 * failure closes, rolls back and propagates unwrapped; success closes and then commits.
	 */
	@Bizlet(value = " Query and lock according to dataObject  and fill dataobject properties", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void expandEntityWithLock(String dsName, DataObject dataObject) throws EOSRuntimeException {
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		boolean hasException = true;
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.expandEntityForUpdate(dataObject);
			// Set only after expandEntityForUpdate returns, so any throw leaves it true and the
			// finally block rolls back.
			hasException = false;
		} finally {
			closeConnection(session, conn);
			if (hasException) {
				rollback(txManager);
			} else {
				commit(txManager);
			}
		}
	}

	/**
	 * Loads one named association into dataObject through a fresh session, without a transaction.
	 */
	@Bizlet(value = "Query an association property of dataObject", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT),
	        @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static void expandRelation(String dsName, DataObject dataObject, String property) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.expandRelation(dataObject, property);
		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * A null or empty array, or a null or blank property name, returns without opening a
	 * connection. Otherwise every element is expanded through one shared session, and a failure
	 * stops the loop with earlier elements already filled.
	 */
	@Bizlet(value = "Query specified association property of all dataObjects in the array ", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT),
	        @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static void expandEntitiesRelation(String dsName, DataObject[] dataObjects, String property) throws EOSRuntimeException {
		if (dataObjects == null || dataObjects.length == 0) {
			return;
		}
		if (property == null || "".equals(property.trim())) {
			return;
		}
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			for (DataObject dataObject : dataObjects) {
				session.expandRelation(dataObject, property);
			}

		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * Expands the association, reads it back from dataObject and narrows it with
	 * convert2DataObject. A DataObject is returned as is, and a non-empty list or array yields its
	 * first element. Null or an empty collection gives null, and anything else throws
	 * IllegalArgumentException.
	 */
	@Bizlet(value = "Get association entity  according to specified association property of  dataObject", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT),
	        @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static DataObject getRelationEntity(String dsName, DataObject dataObject, String property) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.expandRelation(dataObject, property);

			Object result = dataObject.get(property);
			return convert2DataObject(result, 0);
		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * 将list或array转换为DataObject，如果不能转换，则抛出IllegalArgumentException
	 * 
	 * @param level
	 *            递归进入的层次，不应超过1
	 */
	private static DataObject convert2DataObject(Object object, int level) {
		// Null passes through as null at either level.
		if (object == null) {
			return null;
		}
		if (object instanceof DataObject) {
			return (DataObject) object;
		}
		// Unwrapping is allowed only at level 0, so a nested list fails: [[A]] recurses with [A]
		// at level 1, which is not a DataObject and reaches the throw.
		if (level == 0) {
			if (object instanceof List) {
				@SuppressWarnings("rawtypes")
                List list = (List) object;
				// An empty list or array yields null rather than an exception.
				if (list.size() == 0) {
				    return null;
				}
				return convert2DataObject(list.get(0), level + 1);
			} else if(object.getClass().isArray()) {
				if (Array.getLength(object) == 0) {
                    return null;
                }
				// Array.get also reads primitive arrays, but the boxed element is not a DataObject
				// and ends in the throw at level 1.
				return convert2DataObject(Array.get(object, 0), level + 1);
			}
		}
		throw new IllegalArgumentException("cannot convert '" + object.getClass() + "' to DataObject.");
	}

	/**
	 * A list value becomes an array in list order, and a single DataObject becomes a one-element
	 * array. Any other value, including null, throws EOSRuntimeException naming the property.
	 */
	@Bizlet(value = "Get association entity array according to specified association property of  dataObject", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT),
	        @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static DataObject[] getRelationEntities(String dsName, DataObject dataObject, String property) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			session.expandRelation(dataObject, property);

			Object relation = dataObject.get(property);
			if (relation instanceof List<?>) {
				// Unchecked cast: an element that is not a DataObject would make toArray throw
				// ArrayStoreException.
				List<DataObject> list = (List<DataObject>) relation;
				return list.toArray(new DataObject[list.size()]);
			} else if (relation instanceof DataObject) {
				DataObject[] dataObjects = new DataObject[1];
				dataObjects[0] = (DataObject) relation;
				return dataObjects;
			} else {
				throw new EOSRuntimeException("24000048", new String[] { property });
			}
		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * Runs the whole template query with no paging and no transaction; an empty result gives an
	 * empty array.
	 */
	@Bizlet(value = "Query according to SDO template", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static DataObject[] queryEntitiesByTemplate(String dsName, DataObject template) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			List<DataObject> list = session.query(DASManager.template2DASCriteria(template, session));
			return list.toArray(new DataObject[0]);
		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * begin and length go straight to the session query; expandEntityByTemplate calls this with 0
	 * and 2.
	 */
	@Bizlet(value = "Query specified number of records according to SDO template(Query all fileds of the entity)", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static DataObject[] queryEntitiesByTemplate(String dsName, DataObject template, int begin, int length) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			List<DataObject> list = session.query(DASManager.template2DASCriteria(template, session), begin, length);
			return list.toArray(new DataObject[0]);
		} finally {
			closeConnection(session, conn);
		}
	}


	/**
	 * A transaction is opened only when the criteria entity asks for an upgrade lock; otherwise
	 * txManager is null and the commit or rollback in finally does nothing.
	 */
	@Bizlet(value = " Query according to  criteria Entity", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static DataObject[] queryEntitiesByCriteriaEntity(String dsName, DataObject criteriaEntity) throws EOSRuntimeException {
		ITransactionManager txManager = beginTxIfNecessary(criteriaEntity);
		boolean hasException = true;
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			List<DataObject> list = session.query(DASManager.queryForm2DASCriteria(criteriaEntity, session));
			DataObject[] res = list.toArray(new DataObject[list.size()]);
			// Cleared only after the array is built, so a failure anywhere earlier rolls back an
			// opened transaction before propagating.
			hasException = false;
			return res;
		} finally {
			closeConnection(session, conn);
			if (hasException) {
				rollback(txManager);
			} else {
				commit(txManager);
			}
		}
	}

	/**
	 * Paged form of the criteria-entity query with the same conditional transaction;
	 * expandEntityByCriteriaEntity calls it with window 0 and 2.
	 */
	@Bizlet(value = " Query specified number of records according to criteriaEntity", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static DataObject[] queryEntitiesByCriteriaEntity(String dsName, DataObject criteriaEntity, int begin, int length) throws EOSRuntimeException {
		ITransactionManager txManager = beginTxIfNecessary(criteriaEntity);
		boolean hasException = true;
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			List<DataObject> list = session.query(DASManager.queryForm2DASCriteria(criteriaEntity, session), begin, length);
			DataObject[] res = list.toArray(new DataObject[list.size()]);
			hasException = false;
			return res;
		} finally {
			closeConnection(session, conn);
			if (hasException) {
				rollback(txManager);
			} else {
				commit(txManager);
			}
		}
	}

	/**
	 * Counts rows under the same conditional transaction and hasException flag as
	 * queryEntitiesByCriteriaEntity.
	 */
	@Bizlet(value = "Count the number of records that query according to criteria entity", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int count(String dsName, DataObject criteriaEntity) throws EOSRuntimeException {
		ITransactionManager txManager = beginTxIfNecessary(criteriaEntity);
		boolean hasException = true;
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			int res = session.count(DASManager.queryForm2DASCriteria(criteriaEntity, session));
			hasException = false;
			return res;
		} finally {
			closeConnection(session, conn);
			if (hasException) {
				rollback(txManager);
			} else {
				commit(txManager);
			}
		}
	}

	/**
	 * Converts the template to a query form and then to a criteria, unlike the other template
	 * methods, which call template2DASCriteria; no transaction is begun.
	 */
	@Bizlet(value = " Count the number of records that query according to SDO template", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static int countByTemplate(String dsName, DataObject template) throws EOSRuntimeException {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			return session.count(DASManager.queryForm2DASCriteria(DASManager.template2QueryForm(template), session));
		} finally {
			closeConnection(session, conn);
		}
	}

	/**
	 * A null entity or an empty name list returns without a connection. Names are split on commas
	 * and passed untrimmed, so "a, b" requests "a" and " b", each loaded in order through one
	 * shared session.
	 */
	@Bizlet(value = "Get lob of entity", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void expandLobProperty(String dsName, DataObject entity, String lobPropertyNames) throws EOSRuntimeException {
		if (entity == null) {
			return;
		}
		if (lobPropertyNames == null || lobPropertyNames.length() == 0) {
			return;
		}
		String[] lobPropertyNameArr = lobPropertyNames.split(",");
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = getConnection(dsName);
			session = DASManager.createDasSession(conn);
			for (String lobPropertyName : lobPropertyNameArr) {
				session.expandLobProperty(entity, lobPropertyName);
			}
		} finally {
			closeConnection(session, conn);
		}

	}

	/**
	 * A null or whitespace-only name such as "  " falls back to "default", matching the Bizlet
	 * default. Any other name is passed unchanged, so " ds " keeps its spaces.
	 */
	protected static Connection getConnection(String dsName) {
		String value = dsName;
		if (value == null || value.trim().equals("")) {
			value = "default";
		}
		return ConnectionHelper.getCurrentContributionConnection(value);
	}

	/**
	 * Closes the session before its connection and logs, rather than rethrows, any failure, so
	 * cleanup inside a catch block cannot replace the exception being handled. A null session, a
	 * null connection and an already closed connection are skipped.
	 */
	protected static void closeConnection(IDASSession session, Connection conn) {
		if (session != null) {
			try {
				session.close();
			} catch (Throwable e) {
				LogUtil.logI18NWarn("foundation_database0013", e);
			}
		}
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (Throwable e) {
			LogUtil.logI18NWarn("foundation_database0013", e);
		}
	}

	/**
	 * Same close order, null checks and warning-only handling for an INamedSqlSession, logged
	 * under a separate key.
	 */
	protected static void closeConnection(INamedSqlSession session, Connection conn) {
		if (session != null) {
			try {
				session.close();
			} catch (Throwable e) {
				LogUtil.logI18NWarn("foundation_database0014", e);
			}
		}
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (Throwable e) {
			LogUtil.logI18NWarn("foundation_database0014", e);
		}
	}

	/**
	 * 如果查询的锁定类型为UPGRADE或UPGRADE_NOWAIT，则开始一个事务，并且将资源锁定。
	 * 
	 */
	static ITransactionManager beginTxIfNecessary(DataObject criteriaEntity) {
		ITransactionManager txManager = null;
		// A null criteria entity requests no lock, so no transaction is begun.
		if (criteriaEntity == null) {
			return null;
		}
		// Reads the string at property index 12. Only LockType.UPGRADE or UPGRADE_NOWAIT begins a
		// transaction; null or any other value returns null, and the caller runs without one.
		String lock = criteriaEntity.getString(12);
		if (lock != null && (LockType.UPGRADE.equals(lock) || LockType.UPGRADE_NOWAIT.equals(lock))) {
			txManager = TransactionManagerFactory.getTransactionManager();
			txManager.begin();
		}
		return txManager;
	}

	/**
	 * 提交事务。如果txManager为null则什么也不做
	 */
	static void commit(ITransactionManager txManager) {
		// A null manager here means beginTxIfNecessary opened no transaction, so there is nothing
		// to commit.
		if (txManager != null) {
			txManager.commit();
		}
	}

	/**
	 * 回滚事务。如果txManager为null则什么也不做
	 */
	static void rollback(ITransactionManager txManager) {
		// A null manager means no transaction was begun, so rolling back is skipped.
		if (txManager != null) {
			txManager.rollback();
		}
	}

}
