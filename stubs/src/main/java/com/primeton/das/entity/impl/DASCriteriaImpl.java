// Stand-in for the host's criteria implementation: a criteria entity (a template's by way of
// DASManager.template2QueryForm) translated into Hibernate's Criteria API (restrictions, projections, orders,
// paging, lock), applied to a session's Criteria when it runs.
package com.primeton.das.entity.impl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.AbstractStandardBasicType;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;

import com.allavan.das.entity.IDASCriteria;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

public class DASCriteriaImpl implements IDASCriteria {

	final String entityName;
	final List<Criterion> criterions = new ArrayList<Criterion>();
	final List<Order> orders = new ArrayList<Order>();
	ProjectionList projection;
	// aggregates or group by: rows are AnyType data objects; fields only: entity data objects with those fields
	boolean aggregate;
	boolean distinct;
	int firstResult = -1;
	int maxResults = -1;
	LockMode lockMode;

	public DASCriteriaImpl(String entityName) {
		this.entityName = entityName;
	}

	public IDASCriteria add(Criterion criterion) {
		criterions.add(criterion);
		return this;
	}

	/** A criteria entity (com.primeton.das.criteria.criteriaType), every property honoured. */
	static DASCriteriaImpl fromCriteriaEntity(DataObject ce, SessionFactoryImplementor sf) {
		DASCriteriaImpl c = new DASCriteriaImpl(ce.getString("_entity"));
		c.criterions.addAll(c.items(ce, sf));
		ProjectionList pl = Projections.projectionList();
		DataObject select = ce.getDataObject("_select");
		if (select != null) {
			for (Object f : select.getList("_field")) {
				pl.add(Projections.property((String) f), (String) f);
			}
			for (String fn : new String[] { "count", "avg", "sum", "min", "max" }) {
				for (Object p : select.getList("_" + fn)) {
					pl.add(aggregate(fn, (String) p), fn + "_" + p);
					c.aggregate = true;
				}
			}
		}
		for (Object g : ce.getList("_groupby")) {
			pl.add(Projections.groupProperty((String) g), (String) g);
			c.aggregate = true;
		}
		c.projection = pl.getLength() > 0 ? pl : null;
		c.distinct = ce.getBoolean("_distinct");
		for (Object o : ce.getList("_orderby")) {
			DataObject ob = (DataObject) o;
			String p = ob.getString("_property");
			c.orders.add("desc".equalsIgnoreCase(ob.getString("_sort")) ? Order.desc(p) : Order.asc(p));
		}
		for (Object sql : ce.getList("_sqlexpr")) {
			c.add(Restrictions.sqlRestriction((String) sql));
		}
		if (ce.isSet("_firstResult")) {
			c.firstResult = ce.getInt("_firstResult");
		}
		if (ce.isSet("_maxResults")) {
			c.maxResults = ce.getInt("_maxResults");
		}
		if (ce.getString("_lock") != null) {
			c.lockMode = LockMode.parse(ce.getString("_lock").trim().toUpperCase());
		}
		return c;
	}

	private static Projection aggregate(String fn, String p) {
		switch (fn) {
		case "count":
			return "*".equals(p) ? Projections.rowCount() : Projections.count(p);
		case "avg":
			return Projections.avg(p);
		case "sum":
			return Projections.sum(p);
		case "min":
			return Projections.min(p);
		default:
			return Projections.max(p);
		}
	}

	// A logicType or criteriaType: its _expr items, each _and (items ANDed), _or (ORed) and _not (their AND negated).
	private List<Criterion> items(DataObject d, SessionFactoryImplementor sf) {
		List<Criterion> out = new ArrayList<Criterion>();
		for (Object e : d.getList("_expr")) {
			out.add(expr((DataObject) e, sf));
		}
		for (Object l : d.getList("_and")) {
			out.add(junction(Restrictions.conjunction(), items((DataObject) l, sf)));
		}
		for (Object l : d.getList("_or")) {
			out.add(junction(Restrictions.disjunction(), items((DataObject) l, sf)));
		}
		for (Object l : d.getList("_not")) {
			out.add(Restrictions.not(junction(Restrictions.conjunction(), items((DataObject) l, sf))));
		}
		return out;
	}

	private static Junction junction(Junction j, List<Criterion> items) {
		for (Criterion c : items) {
			j.add(c);
		}
		return j;
	}

	// An exprType: one entity property with its value, _op (= by default), _min/_max for between, _pattern for dates.
	private Criterion expr(DataObject e, SessionFactoryImplementor sf) {
		String property = null;
		Object value = null;
		for (Object o : e.getInstanceProperties()) {
			Property p = (Property) o;
			if (!p.getName().startsWith("_") && e.isSet(p)) {
				property = p.getName();
				value = e.get(p);
			}
		}
		String op = e.getString("_op") == null ? "=" : e.getString("_op").trim().toLowerCase();
		return restriction(sf, op, property, value, e.getString("_min"), e.getString("_max"), e.getString("_pattern"));
	}

	private Criterion restriction(SessionFactoryImplementor sf, String op, String path, Object value, Object min, Object max, String pattern) {
		// the Hibernate type of the path; a reference compares its key
		ClassMetadata cm = sf.getClassMetadata(entityName);
		Type type = null;
		for (String segment : path.split("\\.")) {
			type = segment.equals(cm.getIdentifierPropertyName()) ? cm.getIdentifierType() : cm.getPropertyType(segment);
			if (type.isEntityType()) {
				cm = sf.getClassMetadata(((EntityType) type).getAssociatedEntityName());
			}
		}
		if (type.isEntityType()) {
			path = path + "." + cm.getIdentifierPropertyName();
			type = cm.getIdentifierType();
			if (value instanceof DataObject) {
				value = ((DataObject) value).get(cm.getIdentifierPropertyName());
			}
		}
		switch (op) {
		case "=":
			return value == null ? Restrictions.isNull(path) : Restrictions.eq(path, convert(type, value, pattern));
		case "<>":
			return Restrictions.ne(path, convert(type, value, pattern));
		case ">":
			return Restrictions.gt(path, convert(type, value, pattern));
		case ">=":
			return Restrictions.ge(path, convert(type, value, pattern));
		case "<":
			return Restrictions.lt(path, convert(type, value, pattern));
		case "<=":
			return Restrictions.le(path, convert(type, value, pattern));
		case "like":
			return Restrictions.like(path, String.valueOf(value));
		case "in":
			List<Object> values = new ArrayList<Object>();
			for (String v : String.valueOf(value).split(",")) {
				values.add(convert(type, v.trim(), pattern));
			}
			return Restrictions.in(path, values);
		case "between":
			return Restrictions.between(path, convert(type, min, pattern), convert(type, max, pattern));
		case "null":
			return Restrictions.isNull(path);
		case "notnull":
			return Restrictions.isNotNull(path);
		default:
			throw new IllegalArgumentException("unknown _op: " + op);
		}
	}

	// a value as the property's type: text parsed by the type (by _pattern for dates)
	private static Object convert(Type type, Object value, String pattern) {
		if (value == null || type.getReturnedClass().isInstance(value)) {
			return value;
		}
		String text = value instanceof Date ? String.valueOf(new java.sql.Timestamp(((Date) value).getTime())) : value.toString().trim();
		if (pattern != null && Date.class.isAssignableFrom(type.getReturnedClass())) {
			try {
				return new SimpleDateFormat(pattern).parse(text);
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		return ((AbstractStandardBasicType<?>) type).fromString(text);
	}

	/** The Hibernate criteria on the session: conditions; with shaped the select, distinct and transformer; with paged orders, paging and lock. */
	Criteria toCriteria(Session session, boolean shaped, boolean paged) {
		Criteria c = session.createCriteria(entityName);
		for (Criterion x : criterions) {
			c.add(x);
		}
		if (shaped && projection != null) {
			c.setProjection(distinct ? Projections.distinct(projection) : projection);
			c.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
		} else if (shaped && distinct) {
			c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		}
		if (paged) {
			for (Order o : orders) {
				c.addOrder(o);
			}
			if (firstResult >= 0) {
				c.setFirstResult(firstResult);
			}
			if (maxResults >= 0) {
				c.setMaxResults(maxResults);
			}
			if (lockMode != null) {
				c.setLockMode(lockMode);
			}
		}
		return c;
	}
}
