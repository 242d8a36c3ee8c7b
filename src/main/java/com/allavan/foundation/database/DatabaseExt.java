/*
 * Static database helpers, mostly exposed as Bizlets and keyed by a data source name, covering
 * sequences, paged queries handed to Pagination, named-SQL execution, row locking, cascading
 * insert, update and delete of an entity with its collection properties, code-description filling
 * and where-clause rendering. Public entry points open a connection with
 * DatabaseUtil.getConnection, wrap it in a DAS or named-SQL session, and release both through
 * DatabaseUtil.closeConnection in a finally or catch block. The cascade methods begin a
 * transaction, read persister metadata through the shared helpers (id names, collection names,
 * collection key columns, matching child property), key the children to the parent, then commit or
 * roll back. The metadata helpers cast the IDASSession to DASSessionImpl to reach the session
 * factory.
 */
package com.allavan.foundation.database;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.das.entity.DASManager;
import com.allavan.das.entity.ExpressionHelper;
import com.allavan.das.entity.IDASCriteria;
import com.allavan.das.entity.IDASSession;
import com.allavan.das.entity.SequenceGenerator;
import com.allavan.das.sql.INamedSqlSession;
import com.allavan.das.sql.NamedSqlSessionFactory;
import com.allavan.foundation.common.utils.StringUtil;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.exception.EOSRuntimeException;
import com.primeton.das.entity.impl.DASSessionImpl;
import com.primeton.das.entity.impl.SessionFactoryManager;
import com.primeton.das.entity.impl.hibernate.EntityMode;
import com.primeton.das.entity.impl.hibernate.LockMode;
import com.primeton.das.entity.impl.hibernate.Session;
import com.primeton.das.entity.impl.hibernate.dialect.Dialect;
import com.primeton.das.entity.impl.hibernate.engine.SessionFactoryImplementor;
import com.primeton.das.entity.impl.hibernate.id.Assigned;
import com.primeton.das.entity.impl.hibernate.id.IdentifierGenerator;
import com.primeton.das.entity.impl.hibernate.impl.SessionFactoryImpl;
import com.primeton.das.entity.impl.hibernate.impl.SessionImpl;
import com.primeton.das.entity.impl.hibernate.metadata.ClassMetadata;
import com.primeton.das.entity.impl.hibernate.persister.collection.CollectionPersister;
import com.primeton.das.entity.impl.hibernate.persister.entity.AbstractEntityPersister;
import com.primeton.das.entity.impl.hibernate.persister.entity.Joinable;
import com.primeton.das.entity.impl.hibernate.persister.entity.SingleTableEntityPersister;
import com.primeton.das.entity.impl.hibernate.type.AssociationType;
import com.primeton.das.entity.impl.hibernate.type.ComponentType;
import com.primeton.das.entity.impl.hibernate.type.Type;
import com.primeton.data.sdo.impl.BasicDataObjectImpl;
import com.primeton.ext.das.common.DataObjectHelper;
import com.primeton.ext.das.entity.IDASSessionExt;
import com.primeton.ext.das.entity.IWhereSql;
import com.primeton.ext.data.sdo.DataUtil;
import com.primeton.ext.data.sdo.ExtendedDataObject;
import com.primeton.ext.data.sdo.ExtendedType;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Holds no state of its own; every member is static, so callers use it directly or through the
 * Bizlet mechanism.
 */
@Bizlet("Extended database operating tools")
public class DatabaseExt {

	@Bizlet(value = "Get sequence according to the name", params = { @BizletParam(index = 0, type = ParamType.CONSTANT) })
	public static long getNextSequence(String name) throws Exception {
		// The name selects the sequence; getPrimaryKey below builds such names from the SDO type
		// name, a dot and the id property name.
		return SequenceGenerator.getNextSequence(name);
	}

	@Bizlet(value = "Set sequence", params = { @BizletParam(index = 0, type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static void setSequenceValue(String name, long value) throws Exception {
		// Passes the name and value straight to SequenceGenerator.setValue; how later
		// getNextSequence calls follow from it is decided there.
		SequenceGenerator.setValue(name, value);
	}

	/**
	 * Dispatches on the runtime type of pagecond: a Pagination object runs its own doQuery, a
	 * DataObject must be of the PageCond entity and goes to Pagination.doQueryPageCond, and
	 * anything else is rejected with its class name in the exception.
	 */
	@Bizlet(value = "Use criteria or template to query with page.", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static DataObject[] commonQueryWithPage(String dsName, DataObject criteria, Object pagecond) throws EOSRuntimeException {
		// Both null checks run before dispatch, so the exception names the missing argument
		// instead of failing inside Pagination.
		if (pagecond == null) {
			throw new EOSRuntimeException("24000030", new Object[] { "pagecond" });
		}
		if (criteria == null) {
			throw new EOSRuntimeException("24000030", new Object[] { "criteria" });
		}
		if (pagecond instanceof Pagination) {
			return ((Pagination) pagecond).doQuery(dsName, criteria);
		} else if (pagecond instanceof DataObject) {
			if (DataObjectUtil.checkEntityName((DataObject) pagecond, "com.allavan.foundation.PageCond")) {
				return Pagination.doQueryPageCond(dsName, criteria, (DataObject) pagecond);
			} else {
				// A DataObject of any other entity type is rejected, and the exception reports its
				// entity name.
				throw new EOSRuntimeException("24000029", new Object[] { DataObjectUtil.getEntityName((DataObject) pagecond) });
			}
		} else {
			throw new EOSRuntimeException("24000029", new Object[] { pagecond.getClass().getName() });
		}
	}

	@Bizlet(value = "Query with page according to SDO query template.", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static DataObject[] queryEntitiesByTemplateWithPage(String dsName, DataObject template, DataObject pagecond) throws EOSRuntimeException {
		// Only the template is checked here; pagecond is handed to Pagination.doQueryPageCond as
		// it is, null included.
		if (template == null) {
			throw new EOSRuntimeException("24000030", new Object[] { "template" });
		}
		return Pagination.doQueryPageCond(dsName, template, pagecond);
	}

	@Bizlet(value = "Query with page according to criteria entity", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static DataObject[] queryEntitiesByCriteriaEntityWithPage(String dsName, DataObject criteriaEntity, DataObject pagecond) throws EOSRuntimeException {
		if (criteriaEntity == null) {
			throw new EOSRuntimeException("24000030", new Object[] { "criteriaEntity" });
		}
		// Unlike the template variant, the argument must be of the criteriaType entity; the
		// exception carries both the expected and the actual entity name.
		if (!DataObjectUtil.checkEntityName(criteriaEntity, "com.primeton.das.criteria.criteriaType")) {
			throw new EOSRuntimeException("24000052", new Object[] { "com.primeton.das.criteria.criteriaType", DataObjectUtil.getEntityName(criteriaEntity) });
		}
		return Pagination.doQueryPageCond(dsName, criteriaEntity, pagecond);
	}

	@Bizlet(value = "Query according to namedsql", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static Object[] queryByNamedSql(String dsName, String nameSqlId, Object parameterObject) throws EOSRuntimeException {
		Connection conn = null;
		INamedSqlSession session = null;
		try {
			// Runs the named SQL on a fresh connection and returns every row; the return value is
			// built by toArray before the finally block closes the session and connection, and
			// they are closed even when the query throws.
			conn = DatabaseUtil.getConnection(dsName);
			session = NamedSqlSessionFactory.createSQLMapSession(conn);
			List<?> list = session.queryForList(nameSqlId, parameterObject);
			return list.toArray();
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}
	@Bizlet(value = "Count the number of query result of namedsql.", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static int countByNamedSql(String dsName,String nameSqlId,Object parameterObject) throws EOSRuntimeException
	{
		Connection conn = null;
		INamedSqlSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = NamedSqlSessionFactory.createSQLMapSession(conn);
			// Same connection lifecycle as queryByNamedSql, but returns the count the named-SQL
			// session computes for this statement and parameter.
			return session.count(nameSqlId, parameterObject);
		} finally
		{
			DatabaseUtil.closeConnection(session, conn);
		}
	}
	@Bizlet(value = "Query with page according to namedsql.", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT),
			@BizletParam(index = 2, type = ParamType.CONSTANT), @BizletParam(index = 3, type = ParamType.CONSTANT) })
	public static Object[] queryByNamedSql(String dsName, String nameSqlId, int begin, int length, Object parameterObject) throws EOSRuntimeException {
		Connection conn = null;
		INamedSqlSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = NamedSqlSessionFactory.createSQLMapSession(conn);
			// begin and length are passed to queryForList unchanged; their interpretation belongs
			// to the named-SQL session.
			List<?> list = session.queryForList(nameSqlId, parameterObject, begin, length);
			return list.toArray();
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}

	@Bizlet(value = "Query with page according to namedsql.", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static Object[] queryByNamedSqlWithPage(String dsName, String nameSqlId, DataObject pageCond, Object parameterObject) throws EOSRuntimeException {
		// Delegates entirely to Pagination with the page condition object; no connection is opened
		// here.
		return Pagination.doQueryByNamedSqlPageCond(dsName, nameSqlId, pageCond, parameterObject);
	}

	@Bizlet(value = "Execute specified namedsql", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static void executeNamedSql(String dsName, String nameSqlId, Object parameterObject) throws EOSRuntimeException {
		Connection conn = null;
		INamedSqlSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = NamedSqlSessionFactory.createSQLMapSession(conn);
			// The execution result is discarded; executeNamedSqlWithResult is the variant that
			// returns it.
			session.execute(nameSqlId, parameterObject);
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}

	/**
	 * Runs the same named SQL once per parameter object inside one batch and one transaction,
	 * returning what executeBatch reports. A null array returns 0 without starting a transaction
	 * or opening a connection; an empty array still begins a transaction and executes an empty
	 * batch.
	 */
	@Bizlet(value = "Batch executing specified namedsql", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static int executeNamedSqlBatch(String dsName, String nameSqlId, Object[] parameterObjects) {
		if (parameterObjects == null) {
			return 0;
		}
		ITransactionManager txManager = null;
		Connection conn = null;
		INamedSqlSession session = null;
		// Placeholder only: the one path that returns assigns the executeBatch result first, and
		// every failure throws instead.
		int result = Integer.MIN_VALUE;
		try {
			txManager = TransactionManagerFactory.getTransactionManager();
			txManager.begin();
			conn = DatabaseUtil.getConnection(dsName);
			session = NamedSqlSessionFactory.createSQLMapSession(conn);
			session.startBatch();
			for (Object parameterObject : parameterObjects) {
				// Each execute call is added to the batch started above rather than run on its
				// own.
				session.execute(nameSqlId, parameterObject);
			}
			result = session.executeBatch();
			// The session and connection are closed before commit here and before rollback in the
			// catch block, so both paths release them in the same order.
			DatabaseUtil.closeConnection(session, conn);
			txManager.commit();
			return result;
		} catch (Throwable e) {
			// On failure the pending batch is flushed once more with its own errors swallowed,
			// then the connection is closed, the transaction rolled back and the original
			// Throwable wrapped and rethrown.
			try {
				session.executeBatch();
			} catch (Throwable e2) {
			}
			DatabaseUtil.closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000051", e);
		}
	}

	@Bizlet(value = "Lock the record according to the primary key", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void lockEntity(String dsName, DataObject dataObject) throws EOSRuntimeException {
		// Locks the entity's row inside its own transaction; hasException starts true and is
		// cleared only after the lock succeeds, so the finally block rolls back on any exception
		// and commits otherwise.
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		boolean hasException = true;
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = DASManager.createDasSession(conn);
			lockEntity(session, dataObject);
			hasException = false;
		} finally {
			DatabaseUtil.closeConnection(session, conn);
			if (hasException) {
				DatabaseUtil.rollback(txManager);
			} else {
				DatabaseUtil.commit(txManager);
			}
		}
	}

	/**
	 * 将所传递的对象进行加锁操作
	 * <p>
	 * 在此需要强调，此实体对象的实体主键值不能为空
	 * 
	 * @param dasSession
	 *            DAS Session维护当前的Connection，DataObject对象需要根据该Connection进行加锁操作
	 * @param entity
	 *            被加锁操作的DataObject对象，在此必须保证 DataObject的主键值不为空
	 */
	public static void lockEntity(IDASSession dasSession, DataObject entity) {
		// The identifier is read through the entity's class metadata in SDO entity mode, then the
		// row is loaded with LockMode.UPGRADE; the loaded object is not used, only the lock the
		// load takes.
		String entityName = DataObjectHelper.getEntityName(entity);
		DASSessionImpl dasSessionImpl = (DASSessionImpl) dasSession;
		Session session = dasSessionImpl.getSession();

		// 取主键值
		ClassMetadata metaData = session.getSessionFactory().getClassMetadata(entityName);
		Serializable id = metaData.getIdentifier(entity, EntityMode.SDO);

		if (StringUtil.isBlank(entityName)) {
			throw new EOSRuntimeException("24000001", new Object[] { "entityName" });
		}

		if (id == null) {
			throw new EOSRuntimeException("24000030", new Object[] { "id" });
		}
		session.load(entityName, id, LockMode.UPGRADE);
		((SessionImpl) session).clear();
	}

	/**
	 * Fills empty simple-typed id properties from sequences, always against the "default" data
	 * source whatever store the entity is meant for.
	 */
	@Bizlet(value = "Generate sequence for primary key  of persistent entity")
	public static void getPrimaryKey(DataObject entity) {
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = DatabaseUtil.getConnection("default");
			session = DASManager.createDasSession(conn);
			getPrimaryKey(session, entity);
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}

	/**
	 * Acts only when the identifier generator is Assigned, meaning the application supplies keys.
	 * Each id property that is a simple data type and still null gets the next value of the
	 * sequence named typeName.idName; for a type Order with id orderId that is Order.orderId. The
	 * long is converted to the property's declared SDO type before being set. Non-null ids and
	 * association-typed id parts are left as they are.
	 */
	private static void getPrimaryKey(IDASSession dasSession, DataObject entity) {
		if (!isAssignedGenerator(dasSession, entity)) {
			return;
		}
		String[] ids = getIdPropertyNames(dasSession, DataObjectUtil.getEntityName(entity));
		for (String id : ids) {
			if (DataObjectUtil.isDataType(entity, id)) {
				if (entity.get(id) == null) {
					String name = entity.getType().getName().concat(".").concat(id);
					Object value = DataUtil.toSDOValue(((BasicDataObjectImpl) entity).getInstanceProperty(id).getType().getName(), Long.valueOf(SequenceGenerator.getNextSequence(name)));
					entity.set(id, value);
				}
			}
		}
	}

	private static boolean isAssignedGenerator(IDASSession dasSession, DataObject entity) {
		// Any generator other than Assigned produces keys itself, so sequence filling is skipped
		// for it.
		return getIdentifierGenerator(dasSession, entity) instanceof Assigned;
	}

	private static IdentifierGenerator getIdentifierGenerator(IDASSession dasSession, DataObject entity) {
		SessionImpl session = (SessionImpl) ((DASSessionImpl) dasSession).getSession();
		// The persister is found by entity name through the session factory; the casts assume the
		// same session and factory implementations used throughout this class.
		AbstractEntityPersister persister = (AbstractEntityPersister) ((SessionFactoryImplementor) session.getSessionFactory()).getEntityPersister(DataObjectUtil.getEntityName(entity));
		return persister.getIdentifierGenerator();
	}

	@Bizlet(value = "Cascade update a record", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void insertEntityCascade(String dsName, DataObject entity) {
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = DASManager.createDasSession(conn);

			String main_entityName = DataObjectUtil.getEntityName(entity);
			String[] ids = getIdPropertyNames(session, main_entityName);
			// pk starts as the first id property and moves to the last id that received a
			// generated value; children whose key maps to one simple property receive
			// entity.get(pk).
			String pk = ids[0];
			if (isAssignedGenerator(session, entity)) {
				for (String id : ids) {
					if (DataObjectUtil.isDataType(entity, id)) {
						if (entity.get(id) == null) {
							String name = entity.getType().getName().concat(".").concat(id);
							Long key = SequenceGenerator.getNextSequence(name);
							Object value = DataUtil.toSDOValue(((BasicDataObjectImpl) entity).getInstanceProperty(id).getType().getName(), key);
							entity.set(id, value);
							pk = id;
						}
					}
				}
			}
			// The parent is inserted before any child so the children's foreign keys refer to a
			// row that exists.
			session.insertEntity(entity);

			String[] collectionProperty = getCollectionPropertyNames(session, main_entityName);
			for (String p : collectionProperty) {
				// A collection property must hold entities; a simple data type here is rejected.
				if (DataObjectUtil.isDataType(entity, p)) {
					throw new EOSRuntimeException("24000031", new String[] { p });
				} else {
					// The child entity name comes from the property's extended SDO type, not from
					// the list contents, so it is known even for an empty list.
					String collectEntity = ((ExtendedType) ((BasicDataObjectImpl) entity).getInstanceProperty(p).getType()).getEntityName();
					List<DataObject> collectObjects = entity.getList(p);
					if (collectObjects != null && collectObjects.size() != 0) {
						// The collection's key columns are matched to a child property: fieldname
						// is one property covering all key columns, or else collectFields receives
						// one property per key column.
						String[] columns = getCollectionPropertyColumnNames(session, main_entityName, p);
						ArrayList<String> collectFields = new ArrayList<String>();
						String fieldname = getPropertyNameByColumnNames(session, collectEntity, columns, collectFields);
						for (int k = 0; k < collectObjects.size(); k++) {
							DataObject object = collectObjects.get(k);
							// Null elements are removed from the entity's own list, so they are
							// neither keyed nor inserted.
							if (object == null) {
								// step back so the element shifted into this slot is not skipped
								collectObjects.remove(k--);
								continue;
							}
							// An association-typed child property receives the parent object and a
							// simple one receives the parent's pk value. With a composite parent
							// key and no single match, each key part is copied to its per-column
							// child property, but only when collectFields has exactly one entry
							// per parent id; otherwise the child keeps whatever key it already
							// had.
							if (fieldname != null) {
								if (!DataObjectUtil.isDataType(object, fieldname)) {
									object.set(fieldname, entity);
								} else {
									object.set(fieldname, entity.get(pk));
								}
							} else if (ids.length > 1 && collectFields.size() == ids.length) {
								for (int i = 0; i < ids.length; i++) {
									object.set(collectFields.get(i), entity.get(ids[i]));
								}
							}
							getPrimaryKey(session, object);
						}
						// Only non-empty lists reach this point; the whole cleaned list goes to
						// the database in one batch call.
						session.insertEntityBatch(collectObjects);
					}
				}
			}
			DatabaseUtil.closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			DatabaseUtil.closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000032", e);
		}
	}

	private static boolean isQueryEntity(IDASSession dasSession, String entityName) {
		// Entities mapped onto a query instead of a table are recognised by the $QueryEntity[
		// marker in the persister's table name; an unknown entity name raises an exception instead
		// of returning false.
		DASSessionImpl dasSessionImpl = (DASSessionImpl) dasSession;
		Session session = dasSessionImpl.getSession();

		AbstractEntityPersister entityPersister = (AbstractEntityPersister) ((SessionFactoryImplementor) session.getSessionFactory()).getEntityPersister(entityName);
		if (entityPersister == null) {
			throw new EOSRuntimeException("24000038", new Object[] { entityName });
		}
		String tableName = entityPersister.getTableName();
		if (tableName.contains("$QueryEntity[")) {
			return true;
		}
		return false;
	}

	@Bizlet(value = " Cascade delete a record", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static void deleteEntityCascade(String dsName, DataObject entity) {
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {

			conn = DatabaseUtil.getConnection(dsName);
			session = DASManager.createDasSession(conn);

			String main_entityName = DataObjectUtil.getEntityName(entity);
			String[] ids = getIdPropertyNames(session, main_entityName);
			for (String id : ids) {
				if (entity.get(id) == null) {
					throw new EOSRuntimeException("24000033", new String[] { main_entityName, id });
				}
			}

			// The row lock on the parent is taken before any child is touched, so other operations
			// that lock the same row wait until this transaction ends.
			lockEntity(session, entity);

			String[] collectionProperty = getCollectionPropertyNames(session, main_entityName);
			for (String p : collectionProperty) {
				if (DataObjectUtil.isDataType(entity, p)) {
					throw new EOSRuntimeException("24000031", new String[] { p });
				} else {
					String collectEntity = ((ExtendedType) ((BasicDataObjectImpl) entity).getInstanceProperty(p).getType()).getEntityName();
					// Children mapped on queries are skipped, since they have no table to delete
					// from.
					if (!isQueryEntity(session, collectEntity)) {
						DataObject template = DataObjectUtil.createDataObject(collectEntity);
						String[] columns = getCollectionPropertyColumnNames(session, main_entityName, p);
						ArrayList<String> collectFields = new ArrayList<String>();
						String fieldname = getPropertyNameByColumnNames(session, collectEntity, columns, collectFields);
						if (fieldname != null) {
							if (!DataObjectUtil.isDataType(template, fieldname)) {
								// For an association-typed foreign key, a new parent object
								// carrying only the id values is placed in the template instead of
								// the full entity.
								DataObject e = DataObjectUtil.createDataObject(main_entityName);
								for (String id : ids) {
									e.set(id, entity.get(id));
								}
								template.set(fieldname, e);
							} else {
								template.set(fieldname, entity.get(ids[0]));
							}
						} else if (ids.length > 1 && collectFields.size() == ids.length) {
							for (int i = 0; i < ids.length; i++) {
								template.set(collectFields.get(i), entity.get(ids[i]));
							}
						} else {
							// If the key columns match no child property, or not one property per
							// parent id, the whole delete fails and rolls back before any child
							// row is removed for this collection.
							throw new EOSRuntimeException("24000034", new String[] { collectEntity });
						}
						session.delete(DASManager.template2DASCriteria(template, session));
					}
				}

			}
			// The parent is deleted last, after the rows of every table-backed child collection
			// have been deleted.
			session.deleteEntity(entity);
			DatabaseUtil.closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			DatabaseUtil.closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000035", e);
		}
	}

	@Bizlet(value = "Cascade update a record", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static void updateEntityCascade(String dsName, DataObject entity, String... property) {
		ArrayList<String> propertyList = new ArrayList<String>();
		// Null and empty names are dropped; an empty result means no filter was given.
		for (String p : property) {
			if (p != null && !"".equals(p)) {
				propertyList.add(p);
			}
		}
		ITransactionManager txManager = TransactionManagerFactory.getTransactionManager();
		txManager.begin();
		Connection conn = null;
		IDASSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = DASManager.createDasSession(conn);

			String main_entityName = DataObjectUtil.getEntityName(entity);
			String[] ids = getIdPropertyNames(session, main_entityName);
			for (String id : ids) {
				if (entity.get(id) == null) {
					throw new EOSRuntimeException("24000033", new String[] { main_entityName, id });
				}
			}

			lockEntity(session, entity);

			String[] collectionProperty = getCollectionPropertyNames(session, main_entityName);
			for (String p : collectionProperty) {
				// With no filter every collection property is processed; for example
				// updateEntityCascade(ds, order) handles all of them while updateEntityCascade(ds,
				// order, "items") handles only items.
				if (propertyList.size() <= 0 || propertyList.contains(p)) {
					if (DataObjectUtil.isDataType(entity, p)) {
						throw new EOSRuntimeException("24000031", new String[] { p });
					}
					String collectEntity = ((ExtendedType) ((BasicDataObjectImpl) entity).getInstanceProperty(p).getType()).getEntityName();
					String[] columns = getCollectionPropertyColumnNames(session, main_entityName, p);
					ArrayList<String> collectFields = new ArrayList<String>();
					String fieldname = getPropertyNameByColumnNames(session, collectEntity, columns, collectFields);

					// The template holds only the parent key condition; it is used alone to delete
					// every child, or as the base of the keep-these-ids criteria built below.
					DataObject template = DataObjectUtil.createDataObject(collectEntity);

					if (fieldname != null) {
						if (!DataObjectUtil.isDataType(template, fieldname)) {
							DataObject e = DataObjectUtil.createDataObject(main_entityName);
							for (String id : ids) {
								e.set(id, entity.get(id));
							}
							template.set(fieldname, e);
						} else {
							template.set(fieldname, entity.get(ids[0]));
						}
					} else if (ids.length > 1 && collectFields.size() == ids.length) {
						for (int i = 0; i < ids.length; i++) {
							template.set(collectFields.get(i), entity.get(ids[i]));
						}
					} else {
						throw new EOSRuntimeException("24000034", new String[] { collectEntity });
					}

					List<DataObject> collectObjects = entity.getList(p);
					if (collectObjects == null || collectObjects.size() == 0) {
						session.delete(DASManager.template2DASCriteria(template, session));
					} else {
						for (int k = 0; k < collectObjects.size(); k++) {
							DataObject object = collectObjects.get(k);
							if (object == null) {
								collectObjects.remove(k--);
								continue;
							}
							if (fieldname != null) {
								if (!DataObjectUtil.isDataType(object, fieldname)) {
									object.set(fieldname, entity);
								} else {
									object.set(fieldname, entity.get(ids[0]));
								}
							} else if (ids.length > 1 && collectFields.size() == ids.length) {
								for (int i = 0; i < ids.length; i++) {
									object.set(collectFields.get(i), entity.get(ids[i]));
								}
							}
							getPrimaryKey(session, object);
						}
						// A not-or condition is added to the parent-key criteria: for a single-id
						// child one equality per listed child under _not[1]/_or[1], so the delete
						// covers rows of this parent matching none of the listed ids. With child
						// ids 5 and 7, rows of this parent whose id is neither 5 nor 7 are
						// deleted.
						DataObject criteria = DASManager.template2QueryForm(template);
						String[] collect_ids = getIdPropertyNames(session, collectEntity);
						for (int i = 0; i < collectObjects.size(); i++) {
							DataObject object = collectObjects.get(i);
							if (collect_ids.length == 1) {
								if (object.get(collect_ids[0]) == null) {
									throw new EOSRuntimeException("24000033", new String[] { DataObjectUtil.getEntityName(object), collect_ids[0] });
								}
								addEqExpr(criteria, "_not[1]/_or[1]/_expr", collect_ids[0], object.get(collect_ids[0]));
							} else if (collect_ids.length > 1) {
								// Composite child keys put their parts under _and[i+1], one group
								// per child, so each child is matched on all key parts together.
								for (String id : collect_ids) {
									if (DataObjectUtil.isDataType(object, id)) {
										Object value = object.get(id);
										if (value == null) {
											throw new EOSRuntimeException("24000033", new String[] { DataObjectUtil.getEntityName(object), id });
										}
										addEqExpr(criteria, "_not[1]/_or[1]/_and[" + (i + 1) + "]/_expr", id, value);
									} else {
										// An association-typed key part contributes one equality
										// per id of the referenced entity, on the dotted path
										// id.fkEntityId; a missing referenced object or id aborts
										// the update.
										DataObject fkDO = ((ExtendedDataObject) object).getDataObject(id);
										if (fkDO == null) {
											throw new EOSRuntimeException("24000033", new String[] { DataObjectUtil.getEntityName(object), id });
										}
										// The referenced entity name is rebuilt from the SDO
										// type's URI and name joined by a dot, which is the form
										// getIdPropertyNames looks up.
										String fkEntityName = fkDO.getType().getURI() + "." + fkDO.getType().getName();
										String[] fkEntityIds = getIdPropertyNames(session, fkEntityName);
										for (String fkEntityId : fkEntityIds) {
											if (fkDO.get(fkEntityId) == null) {
												throw new EOSRuntimeException("24000033", new String[] { DataObjectUtil.getEntityName(fkDO), fkEntityId });
											}
											addEqExpr(criteria, "_not[1]/_or[1]/_and[" + (i + 1) + "]/_expr", id + "." + fkEntityId, fkDO.get(fkEntityId));
										}
									}
								}
							}
						}
						// Rows no longer in the list are deleted before the remaining list is
						// saved.
						session.delete(DASManager.queryForm2DASCriteria(criteria, session));
						session.saveEntities(collectObjects);
					}
				}
			}
			session.updateEntity(entity);
			DatabaseUtil.closeConnection(session, conn);
			txManager.commit();
		} catch (Throwable e) {
			DatabaseUtil.closeConnection(session, conn);
			txManager.rollback();
			throw new EOSRuntimeException("24000036", e);
		}
	}

	private static void addEqExpr(DataObject criteria, String criteriaPath, String propertyName, Object propertyValue) {
		// Dates are formatted with the pattern yyyy-MM-dd HH:mm:ss.S and the same pattern is
		// passed to CriteriaUtil so the text can be read back as a date; every other value is
		// added as String.valueOf.
		String exprValue = null;
		if (propertyValue instanceof Date) {
			exprValue = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format((Date) propertyValue);
			CriteriaUtil.appendExpr(criteria, criteriaPath, "_op", "=", propertyName, exprValue, "_pattern", "yyyy-MM-dd HH:mm:ss.S");
		} else {
			exprValue = String.valueOf(propertyValue);
			CriteriaUtil.appendExpr(criteria, criteriaPath, "_op", "=", propertyName, exprValue);
		}
	}

	@Bizlet(value = "Execute namedSql", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT), @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static int executeNamedSqlWithResult(String dsName, String nameSqlId, Object parameterObject) throws EOSRuntimeException {
		Connection conn = null;
		INamedSqlSession session = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = NamedSqlSessionFactory.createSQLMapSession(conn);
			Integer result = session.execute(nameSqlId, parameterObject);
			// A null result from the session becomes -1, so callers can tell it apart from a
			// reported zero.
			return result == null ? -1 : result.intValue();
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}

	public static String[] getIdPropertyNames(IDASSession dasSession, String entityName) {
		// This check lies outside the try block, so its EOSRuntimeException reaches the caller
		// unwrapped.
		if (StringUtil.isBlank(entityName)) {
			throw new EOSRuntimeException("24000001", new String[] { "entityName" });
		}
		// Returns the parts of a composite identifier in component order, or a one-element array
		// holding the single identifier property. Everything thrown inside, including the
		// EOSRuntimeException for an unknown entity, is wrapped in a RuntimeException.
		try {
			DASSessionImpl dasSessionImpl = (DASSessionImpl) dasSession;
			Session session = dasSessionImpl.getSession();
			ClassMetadata metaData = session.getSessionFactory().getClassMetadata(entityName);
			if (metaData == null) {
				throw new EOSRuntimeException("24000037", new Object[] { entityName });
			}
			Type type = metaData.getIdentifierType();
			if (type.isComponentType()) {
				ComponentType component = (ComponentType) type;
				return component.getPropertyNames();
			} else {
				return new String[] { metaData.getIdentifierPropertyName() };
			}
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	public static String[] getCollectionPropertyNames(IDASSession dasSession, String entityName) {
		// Keeps properties whose type is an association and also a collection; associations to a
		// single entity are skipped. The result follows the metadata's property order and may be
		// empty. Exceptions are wrapped in RuntimeException.
		try {
			DASSessionImpl dasSessionImpl = (DASSessionImpl) dasSession;
			Session session = dasSessionImpl.getSession();

			ClassMetadata metaData = session.getSessionFactory().getClassMetadata(entityName);
			if (metaData == null) {
				throw new EOSRuntimeException("24000037", new Object[] { entityName });
			}
			String[] propertyNames = metaData.getPropertyNames();

			List<String> collectionPropertyNames = new ArrayList<String>();
			for (String propertyName : propertyNames) {
				Type propertyType = metaData.getPropertyType(propertyName);
				if (propertyType.isAssociationType()) {
					AssociationType associationType = (AssociationType) propertyType;
					if (associationType.isCollectionType()) {
						collectionPropertyNames.add(propertyName);
					}
				}
			}
			return collectionPropertyNames.toArray(new String[collectionPropertyNames.size()]);
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	public static String[] getCollectionPropertyColumnNames(IDASSession dasSession, String entityName, String propertyName) {
		try {
			DASSessionImpl dasSessionImpl = (DASSessionImpl) dasSession;
			Session session = dasSessionImpl.getSession();
			// The collection persister is found under the role name entityName.propertyName; its
			// key columns are the columns that refer back to the owning entity.
			CollectionPersister collectionPersister = ((SessionFactoryImplementor) session.getSessionFactory()).getCollectionPersister(entityName.concat(".").concat(propertyName));
			if (collectionPersister == null) {
				throw new EOSRuntimeException("24000038", new Object[] { entityName.concat(".").concat(propertyName) });
			}
			Joinable joinable = (Joinable) collectionPersister;
			return joinable.getKeyColumnNames();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	private static int[] getKeyPropertyColumnSpan(SingleTableEntityPersister entityPersister, SessionFactoryImplementor sf) {
		// Returns how many columns each id property spans, in id property order; a composite id of
		// a one-column value and a two-column component gives {1, 2}.
		Type idType = entityPersister.getIdentifierType();
		Type[] subTypes;
		if (idType.isComponentType()) {
			ComponentType component = (ComponentType) idType;
			subTypes = component.getSubtypes();
		} else {
			subTypes = new Type[] { idType };
		}
		int[] keyPropertyColumnSpan = new int[subTypes.length];
		int keyPropertyIndex = 0;
		for (Type type : subTypes) {
			keyPropertyColumnSpan[keyPropertyIndex++] = type.getColumnSpan(sf);
		}
		return keyPropertyColumnSpan;
	}

	public static String getPropertyNameByColumnNames(IDASSession dasSession, String entityName, String[] targetColumnNames, List<String> collectFields) {
		// Finds the child property mapping the given key columns, first as a writable property
		// with exactly these columns, then as an id property whose column span equals the number
		// of columns and whose columns match at its position among the id columns. It returns that
		// name, or else null after filling collectFields with single-column properties matched to
		// the target columns, from ordinary properties and then from id properties.
		try {
			DASSessionImpl dasSessionImpl = (DASSessionImpl) dasSession;
			Session session = dasSessionImpl.getSession();
			SingleTableEntityPersister entityPersister = (SingleTableEntityPersister) ((SessionFactoryImplementor) session.getSessionFactory()).getEntityPersister(entityName);
			if (entityPersister == null) {
				throw new EOSRuntimeException("24000038", new Object[] { entityName });
			}
			String[] propertyNames = entityPersister.getPropertyNames();
			boolean[] insertability = entityPersister.getPropertyInsertability();
			boolean[] updateability = entityPersister.getPropertyUpdateability();
			String targetPropertyName = null;
			for (int i = 0; i < propertyNames.length; i++) {
				String propertyName = propertyNames[i];
				// Only properties that are both insertable and updatable are considered, since the
				// cascades set the key on the child themselves.
				if (!insertability[i] || !updateability[i]) {
					continue;
				}
				String[] columnNames = entityPersister.getPropertyColumnNames(i);
				if (arrayValuesEquals(columnNames, targetColumnNames)) {
					targetPropertyName = propertyName;
					break;
				}
			}
			if (targetPropertyName != null) {
				return targetPropertyName;
			}
			// Per-column matching of ordinary properties only runs for multi-column keys; a single
			// unmatched column falls through to the identifier checks.
			if (targetColumnNames.length > 1) {
				for (String target : targetColumnNames) {
					for (int i = 0; i < propertyNames.length; i++) {
						String propertyName = propertyNames[i];
						if (!insertability[i] || !updateability[i]) {
							continue;
						}
						String[] columnNames = entityPersister.getPropertyColumnNames(i);
						if (columnNames.length == 1 && columnNames[0].equals(target)) {
							collectFields.add(propertyName);
						}
					}
				}
			}
			// idColumnNames lists all id columns end to end and columnSpanPos marks where the
			// current id property's columns start; with spans {1, 2} over columns A, B, C and two
			// target columns, the second property is compared against B and C.
			String[] idColumnNames = entityPersister.getIdentifierColumnNames();
			String[] idPropertyNames = getIdPropertyNames(dasSession, entityName);
			int[] idColumnSpan = getKeyPropertyColumnSpan(entityPersister, (SessionFactoryImplementor) session.getSessionFactory());
			int idPropertyIndex = 0;
			int columnSpanPos = 0;
			for (String propertyName : idPropertyNames) {
				int columnSpan = idColumnSpan[idPropertyIndex++];
				if (columnSpan == targetColumnNames.length) {
					boolean result = arrayValuesEquals(targetColumnNames, idColumnNames, columnSpanPos);
					if (result) {
						return propertyName;
					}
				}
				columnSpanPos += columnSpan;
			}

			// Fallback for keys whose columns fall on separate one-column id parts: each target
			// column adds at most one id property, the first whose single column equals it.
			for (String target : targetColumnNames) {
				idPropertyIndex = 0;
				columnSpanPos = 0;
				for (String propertyName : idPropertyNames) {
					int columnSpan = idColumnSpan[idPropertyIndex++];
					if (columnSpan == 1 && target.equals(idColumnNames[columnSpanPos])) {
						collectFields.add(propertyName);
						break;
					}
					columnSpanPos += columnSpan;
				}
			}
			return null;
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	private static boolean arrayValuesEquals(String[] arr1, String[] arr2) {
		// Order matters: {A, B} and {B, A} are not equal, and arrays of different length never
		// are.
		if (arr1.length == arr2.length) {
			for (int i = 0; i < arr1.length; i++) {
				if (!arr1[i].equals(arr2[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static boolean arrayValuesEquals(String[] arr1, String[] arr2, int arr2StartPos) {
		// Compares arr1 with the slice of arr2 starting at arr2StartPos, returning false when that
		// slice would run past the end of arr2.
		if (arr1.length + arr2StartPos > arr2.length) {
			return false;
		}
		for (int i = 0; i < arr1.length; i++) {
			if (!arr1[i].equals(arr2[arr2StartPos + i])) {
				return false;
			}
		}
		return true;
	}

	@Bizlet(value = "Get description from CodeEntity and set it to the specified property of entities", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT),
			@BizletParam(index = 2, type = ParamType.CONSTANT), @BizletParam(index = 3, type = ParamType.CONSTANT), @BizletParam(index = 4, type = ParamType.CONSTANT),
			@BizletParam(index = 5, type = ParamType.CONSTANT) ,@BizletParam(index = 6, type = ParamType.CONSTANT)})
	public static void fillCodeDesc(String dsName, DataObject[] entities, String propertyName, String codeEntityName, String associationPropertyName, String codeEntityPropertyName,String entityPropertyName) {
		// Splits the comma-separated name lists without trimming, so "a, b" yields " b". A blank
		// codeEntityPropertyName becomes an empty array, while a blank entityPropertyName stays
		// null so the code entity names are reused as target names.
		String[] codeEntityPropertyNames = null;
		if (!StringUtil.isBlank(codeEntityPropertyName)) {
			codeEntityPropertyNames = codeEntityPropertyName.split(",");
		} else {
			codeEntityPropertyNames = new String[0];
		}
		String[] entityPropertyNames = null;
		if (!StringUtil.isBlank(entityPropertyName)) {
			entityPropertyNames = entityPropertyName.split(",");
		}
		_fillCodeDesc(dsName, entities, propertyName, codeEntityName, associationPropertyName, codeEntityPropertyNames, entityPropertyNames);
	}
	
	public static void getCodeDescInEntity(String dsName, DataObject[] entities, String propertyName, String codeEntityName, String associationPropertyName, String codeEntityPropertyName,String entityPropertyName)
	{
		// Forwards every argument unchanged to fillCodeDesc.
		fillCodeDesc(dsName ,entities, propertyName,codeEntityName, associationPropertyName, codeEntityPropertyName,entityPropertyName );
	}

	private static void _fillCodeDesc(String dsName, DataObject[] entities, String propertyName,
			String codeEntityName, String associationPropertyName, String[] codeEntityPropertyNames,String[] entityPropertyNames) {
		// Fetches, in one query, the code entities for the distinct non-null code values of the
		// entities, indexes them by associationPropertyName, and copies the listed code entity
		// properties onto each entity. Names are validated before the empty-entities check, so
		// blank names fail even for an empty array.
		if (StringUtil.isBlank(codeEntityName)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "codeEntityName" });
		}
		if (StringUtil.isBlank(propertyName)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "propertyName" });
		}
		if (StringUtil.isBlank(associationPropertyName)) {
			throw new EOSRuntimeException("24000001",
					new String[] { "associationPropertyName" });
		}
		if (entities == null || entities.length == 0) {
			return;
		}

		if (codeEntityPropertyNames == null) {
			throw new EOSRuntimeException("24000030",
					new String[] { "codeEntityPropertyNames" });
		}
		
		// Without target names each value goes to a property of the same name as on the code
		// entity; otherwise both lists must be the same length and are paired by position.
		if(entityPropertyNames == null)
		{
			entityPropertyNames = codeEntityPropertyNames;
		}
		else if(codeEntityPropertyNames.length != entityPropertyNames.length)
		{
			throw new EOSRuntimeException("24000039",new Integer[]{codeEntityPropertyNames.length,entityPropertyNames.length});
		}

		if (codeEntityPropertyNames.length == 0) {
			return;
		}

		IDASCriteria criteria = DASManager.createCriteria(codeEntityName);

		// The set removes duplicates, so codes A, B, A give the condition in {A, B}; a single
		// distinct value uses eq instead.
		Set<Object> values = new HashSet<Object>(entities.length);
		for (int i = 0; i < entities.length; i++) {
			Object value = entities[i].get(propertyName);
			if (value != null) {
				values.add(value);
			}
		}
		if (values.size() == 1) {
			criteria.add(ExpressionHelper.eq(associationPropertyName,
					values.iterator().next()));
		} else if (values.size() == 0) {
			// No entity has a code value, so no query runs and nothing is changed.
			return;
		} else {
			criteria.add(ExpressionHelper.in(associationPropertyName, values));
		}
		Connection conn = null;
		IDASSession session = null;
		List<DataObject> results = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			session = DASManager.createDasSession(conn);
			results = session.query(criteria);
		} finally {
			// The connection is released before the results are used; everything needed is already
			// in the result list.
			DatabaseUtil.closeConnection(session, conn);
		}
		if (results != null) {
			// If two code entities share an association value, the one later in the result list
			// wins.
			Map<Object, DataObject> codeEntities = new HashMap<Object, DataObject>();
			for (DataObject dataObject : results) {
				codeEntities.put(
						dataObject.get(associationPropertyName),
						dataObject);
			}
			for (DataObject entity : entities) {
				Object codeValue = entity.get(propertyName);
				if (codeValue == null) {
					continue;
				}
				DataObject codeEntity = codeEntities.get(codeValue);
				for (int i = 0, length = codeEntityPropertyNames.length; i < length; i++) {
					Object value = null;
					// Where no code entity matches, or its property is null, the raw code value is
					// written instead, so every entity with a code has each target property set.
					if (codeEntity == null) {
						value = codeValue;
					} else {
						value = codeEntity.get(codeEntityPropertyNames[i]);
						if (value == null) {
							value = codeValue;
						}
					}
					entity.set(entityPropertyNames[i], value);
				}
			}
		}
	}
	
	@Bizlet(value = "Generate the where sql statement according to criteriaDataObject", params = {@BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT)})
	public static String generateWhereSql(String dsName,DataObject criteriaDataObject)
	{
		String where ="";
		Connection conn = null;
		IDASSessionExt dasSession = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			
			dasSession  = (IDASSessionExt)DASManager
					.createDasSession(conn);
			SessionImpl session= (SessionImpl)((DASSessionImpl)dasSession).getSession();		
			Dialect dialect = ((SessionFactoryImplementor)session.getSessionFactory()).getDialect();
			
			IDASCriteria dasCriteria = DASManager.queryForm2DASCriteria(criteriaDataObject, dasSession);
			IWhereSql whereSql = dasSession.generateWhereSql(dasCriteria);
			
			if(whereSql == null || whereSql.getSql() == null || whereSql.getSql().length() ==0)
			{
				return "";
			}
			
			where = " where "+whereSql.getSql();
			
			String [] tableAlias = whereSql.getTableAliases();
			String [] tableNames = whereSql.getTableNames();
			
			// tableAlias and tableNames are parallel arrays: alias i becomes table i, and
			// quoteReplacement keeps any $ or backslash in the table name literal.
			for(int i=0;i<tableAlias.length;i++)
			{
				where = where.replaceAll(tableAlias[i]+".", Matcher.quoteReplacement(tableNames[i]+"."));
			}
			
			Type[] typeArr = (Type[])whereSql.getTypes();
			Object [] objectArr = (Object [])whereSql.getValues();
			
			String value = "";
			int from = 0;
			// Values replace placeholders left to right, and from moves past each inserted value
			// so a ? inside a rendered string is not taken as the next placeholder. For "a = ? and
			// b = ?" with values 'x?' and 5, the first ? becomes 'x?', from points after it, and
			// the next ? found is the one for b.
			for(int i=0;i<objectArr.length;i++)
			{
				value = typeArr[i].toWhereSqlString(dialect, objectArr[i]);				
				int at = where.indexOf('?', from);
				where = where.substring(0, at) + value + where.substring(at + 1);
				from = at + value.length();
			}
		} finally{
			DatabaseUtil.closeConnection(dasSession, conn);
		}
		return where;
	}
	
	@Bizlet(value = "Get table name", params = {@BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT)})
	public static String getTableName(String dsName,String entityName)
	{
		if(StringUtil.isBlank(entityName))
		{
			throw new EOSRuntimeException("24000001",new String[]{"entityName"});
		}
		
		Connection conn = null;
		try {
			conn = DatabaseUtil.getConnection(dsName);
			SessionFactoryImpl sessionFactory = (SessionFactoryImpl)SessionFactoryManager.INSTANCE.getFactory(conn);
			
			AbstractEntityPersister persister = (AbstractEntityPersister) sessionFactory
					.getEntityPersister(entityName);
			
			if(persister == null)
			{
				throw new EOSRuntimeException("24000053",new String[]{entityName});
			}
			String tableName = persister.getTableName();
			if (tableName.contains("$QueryEntity[")) {
				throw new EOSRuntimeException("24000053",new String[]{entityName});
			}
			return tableName;
		} finally
		{
			// Only a connection is open here, so a null session is passed, cast to IDASSession to
			// select that overload of closeConnection.
			DatabaseUtil.closeConnection((IDASSession)null, conn);
		}
	}
}
