// Stand-in for the host's entity session: data objects become Hibernate dynamic maps and back; each call runs at
// once on a Hibernate session over the caller's connection (flushed and cleared after every write).
package com.primeton.das.entity.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.LockMode;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.criterion.Projections;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;

import com.allavan.das.entity.DASManager;
import com.allavan.das.entity.IDASCriteria;
import com.allavan.foundation.data.DataObjectUtil;
import com.primeton.das.entity.impl.hibernate.Session;
import com.primeton.das.entity.impl.hibernate.impl.SessionImpl;
import com.primeton.ext.das.entity.IDASSessionExt;
import com.primeton.ext.das.entity.IWhereSql;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

public class DASSessionImpl implements IDASSessionExt {

	private static final String ANY_TYPE = "com.primeton.das.datatype.AnyType";

	private static final String TYPE_KEY = "$type$";

	final org.hibernate.Session session;

	public DASSessionImpl(org.hibernate.Session session) {
		this.session = session;
	}

	public Session getSession() {
		return new SessionImpl(session);
	}

	public IWhereSql generateWhereSql(IDASCriteria criteria) {
		return ((SessionImpl) getSession()).generateWhereSql(toHibernateCriteria(criteria));
	}

	/** The Hibernate criteria (on this session, dynamic-map entity name) of a criteria made by DASManager. */
	public Criteria toHibernateCriteria(IDASCriteria criteria) {
		return ((DASCriteriaImpl) criteria).toCriteria(session, true, true);
	}

	public IDASCriteria templateCriteria(DataObject template) {
		return criteriaEntityCriteria(DASManager.template2QueryForm(template));
	}

	public IDASCriteria criteriaEntityCriteria(DataObject criteriaEntity) {
		return DASCriteriaImpl.fromCriteriaEntity(criteriaEntity, factory());
	}

	SessionFactoryImplementor factory() {
		return (SessionFactoryImplementor) session.getSessionFactory();
	}

	static String entityName(DataObject dataObject) {
		return dataObject.getType().getURI() + "." + dataObject.getType().getName();
	}

	/** The Hibernate dynamic map of a data object: its set single-valued properties, a reference as the map of the referenced object. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map toMap(DataObject dataObject) {
		Map map = new HashMap();
		map.put(TYPE_KEY, entityName(dataObject));
		for (Object o : dataObject.getInstanceProperties()) {
			Property p = (Property) o;
			if (!p.isMany() && dataObject.isSet(p)) {
				Object value = dataObject.get(p);
				map.put(p.getName(), value instanceof DataObject ? toMap((DataObject) value) : value);
			}
		}
		return map;
	}

	/** A data object of the entity filled from a Hibernate dynamic map (collections left out). */
	@SuppressWarnings("rawtypes")
	public static DataObject toDataObject(String entityName, Map map) {
		DataObject dataObject = DataObjectUtil.createDataObject(entityName);
		fill(dataObject, map);
		return dataObject;
	}

	@SuppressWarnings("rawtypes")
	private static void fill(DataObject dataObject, Map map) {
		boolean open = dataObject.getType().isOpen();
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String name = (String) entry.getKey();
			Object value = entry.getValue();
			Property p = dataObject.getInstanceProperty(name);
			if ((p == null && !open) || TYPE_KEY.equals(name) || value instanceof Collection) {
				continue;
			}
			if (value instanceof Map) {
				value = toDataObject(p.getType().getURI() + "." + p.getType().getName(), (Map) value);
			} else if (value instanceof Date) {
				value = new Date(((Date) value).getTime());
			}
			dataObject.set(name, value);
		}
	}

	private Serializable id(DataObject dataObject) {
		ClassMetadata cm = factory().getClassMetadata(entityName(dataObject));
		return cm.getIdentifier(toMap(dataObject), EntityMode.MAP);
	}

	@SuppressWarnings("rawtypes")
	private Map load(DataObject dataObject, LockMode lockMode) {
		return (Map) session.get(entityName(dataObject), id(dataObject), lockMode);
	}

	private void flush() {
		session.flush();
		session.clear();
	}

	public void insertEntity(DataObject entity) {
		session.save(entityName(entity), toMap(entity));
		flush();
	}

	public void insertEntityBatch(DataObject[] entities) {
		insertEntityBatch(Arrays.asList(entities));
	}

	public void insertEntityBatch(List<DataObject> entities) {
		for (DataObject entity : entities) {
			insertEntity(entity);
		}
	}

	// the set properties of the data object go into the loaded row
	@SuppressWarnings("unchecked")
	public void updateEntity(DataObject entity) {
		Map<Object, Object> row = load(entity, LockMode.NONE);
		if (row == null) {
			throw new ObjectNotFoundException(id(entity), entityName(entity));
		}
		row.putAll(toMap(entity));
		flush();
	}

	public void updateEntityBatch(DataObject[] entities) {
		for (DataObject entity : entities) {
			updateEntity(entity);
		}
	}

	public void saveEntity(DataObject entity) {
		if (load(entity, LockMode.NONE) == null) {
			insertEntity(entity);
		} else {
			updateEntity(entity);
		}
	}

	public void saveEntities(DataObject[] entities) {
		saveEntities(Arrays.asList(entities));
	}

	public void saveEntities(List<DataObject> entities) {
		for (DataObject entity : entities) {
			saveEntity(entity);
		}
	}

	public void deleteEntity(DataObject entity) {
		Object row = load(entity, LockMode.NONE);
		if (row != null) {
			session.delete(entityName(entity), row);
			flush();
		}
	}

	public void deleteEntityBatch(DataObject[] entities) {
		for (DataObject entity : entities) {
			deleteEntity(entity);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int update(DataObject value, IDASCriteria criteria) {
		return allOrNothing(() -> {
			Map values = toMap(value);
			values.remove(factory().getClassMetadata(entityName(value)).getIdentifierPropertyName());
			List<Map> rows = ((DASCriteriaImpl) criteria).toCriteria(session, false, false).list();
			for (Map row : rows) {
				row.putAll(values);
			}
			flush();
			return rows.size();
		});
	}

	public int delete(IDASCriteria criteria) {
		return allOrNothing(() -> {
			DASCriteriaImpl c = (DASCriteriaImpl) criteria;
			List<?> rows = c.toCriteria(session, false, false).list();
			for (Object row : rows) {
				session.delete(c.entityName, row);
			}
			flush();
			return rows.size();
		});
	}

	// On a connection in auto-commit, a change by criteria is one unit, rolled back when it fails; inside the
	// caller's open transaction it is left to the caller.
	@SuppressWarnings("deprecation")
	private int allOrNothing(IntSupplier change) {
		Connection conn = session.connection();
		try {
			if (!conn.getAutoCommit()) {
				return change.getAsInt();
			}
			conn.setAutoCommit(false);
			try {
				int rows = change.getAsInt();
				conn.commit();
				return rows;
			} catch (RuntimeException e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public boolean expandEntity(DataObject entity) {
		return expand(entity, LockMode.NONE);
	}

	public void expandEntityForUpdate(DataObject entity) {
		expand(entity, LockMode.UPGRADE);
	}

	@SuppressWarnings("rawtypes")
	private boolean expand(DataObject entity, LockMode lockMode) {
		Map row = load(entity, lockMode);
		if (row != null) {
			fill(entity, row);
		}
		return row != null;
	}

	// a reference becomes its data object, a child collection the list of its data objects; anything else is left
	@SuppressWarnings("rawtypes")
	public void expandRelation(DataObject entity, String property) {
		Map row = load(entity, LockMode.NONE);
		Object value = row == null ? null : row.get(property);
		Property p = entity.getInstanceProperty(property);
		String target = p.getType().getURI() + "." + p.getType().getName();
		if (value instanceof Map) {
			entity.set(p, toDataObject(target, (Map) value));
		} else if (value instanceof Collection) {
			List<DataObject> list = new ArrayList<DataObject>();
			for (Object child : (Collection) value) {
				list.add(toDataObject(target, (Map) child));
			}
			entity.setList(p, list);
		}
	}

	@SuppressWarnings("rawtypes")
	public void expandLobProperty(DataObject entity, String property) {
		Map row = load(entity, LockMode.NONE);
		if (row != null) {
			entity.set(property, row.get(property));
		}
	}

	public List<DataObject> query(IDASCriteria criteria) {
		return query(criteria, -1, -1);
	}

	@SuppressWarnings("rawtypes")
	public List<DataObject> query(IDASCriteria criteria, int begin, int length) {
		DASCriteriaImpl c = (DASCriteriaImpl) criteria;
		Criteria hc = c.toCriteria(session, true, true);
		if (begin >= 0) {
			hc.setFirstResult(begin);
		}
		if (length > 0) {
			hc.setMaxResults(length);
		}
		List<DataObject> result = new ArrayList<DataObject>();
		for (Object row : hc.list()) {
			result.add(toDataObject(c.aggregate ? ANY_TYPE : c.entityName, (Map) row));
		}
		session.clear();
		return result;
	}

	public int count(IDASCriteria criteria) {
		DASCriteriaImpl c = (DASCriteriaImpl) criteria;
		if (c.projection != null) {
			return c.toCriteria(session, true, false).list().size();
		}
		Criteria hc = c.toCriteria(session, false, false).setProjection(Projections.rowCount());
		return ((Number) hc.uniqueResult()).intValue();
	}

	public void close() {
		session.close();
	}
}
