// Stand-in for the host's Hibernate session: wraps a Hibernate session; where SQL from Hibernate's criteria translation.
package com.primeton.das.entity.impl.hibernate.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.engine.QueryParameters;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.impl.CriteriaImpl;
import org.hibernate.loader.criteria.CriteriaQueryTranslator;
import org.hibernate.persister.entity.AbstractEntityPersister;

import com.primeton.das.entity.impl.hibernate.LockMode;
import com.primeton.das.entity.impl.hibernate.Session;
import com.primeton.das.entity.impl.hibernate.engine.SessionFactoryImplementor;
import com.primeton.das.entity.impl.hibernate.type.Type;
import com.primeton.ext.das.entity.IWhereSql;

public class SessionImpl implements Session {
	private final org.hibernate.Session real;

	public SessionImpl(org.hibernate.Session real) {
		this.real = real;
	}

	public SessionFactoryImplementor getSessionFactory() {
		// Each call builds a new wrapper, so two calls never return the same object, whereas
		// Hibernate's Session.getSessionFactory returns the one factory the session came from.
		return new SessionFactoryImpl(real.getSessionFactory());
	}

	public Object load(String entityName, Serializable id, LockMode lockMode) {
		return real.load(entityName, id, lockMode.toHibernate());
	}

	public void clear() {
		real.clear();
	}

	/** Hibernate's translation of the criteria: condition with '?', the SQL aliases with their tables, types and values. */
	public IWhereSql generateWhereSql(Criteria criteria) {
		org.hibernate.engine.SessionFactoryImplementor factory = ((SessionImplementor) real).getFactory();
		CriteriaImpl root = (CriteriaImpl) criteria;
		CriteriaQueryTranslator translator = new CriteriaQueryTranslator(factory, root, root.getEntityOrClassName(), CriteriaQueryTranslator.ROOT_SQL_ALIAS);
		List<String> aliases = new ArrayList<String>();
		List<String> tables = new ArrayList<String>();
		List<Criteria> all = new ArrayList<Criteria>();
		all.add(root);
		for (Iterator<?> it = root.iterateSubcriteria(); it.hasNext();) {
			all.add((Criteria) it.next());
		}
		for (Criteria c : all) {
			String entityName = translator.getEntityName(c);
			if (entityName != null) {
				aliases.add(translator.getSQLAlias(c));
				tables.add(((AbstractEntityPersister) factory.getEntityPersister(entityName)).getTableName());
			}
		}
		QueryParameters parameters = translator.getQueryParameters();
		org.hibernate.type.Type[] realTypes = parameters.getPositionalParameterTypes();
		Type[] types = new Type[realTypes.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = Type.wrap(realTypes[i], factory);
		}
		return new WhereSql(translator.getWhereCondition(), aliases.toArray(new String[0]), tables.toArray(new String[0]), types, parameters.getPositionalParameterValues());
	}

	private static class WhereSql implements IWhereSql {
		private final String sql;
		private final String[] aliases;
		private final String[] tables;
		private final Type[] types;
		private final Object[] values;

		WhereSql(String sql, String[] aliases, String[] tables, Type[] types, Object[] values) {
			this.sql = sql;
			this.aliases = aliases;
			this.tables = tables;
			this.types = types;
			this.values = values;
		}

		public String getSql() {
			return sql;
		}

		public String[] getTableAliases() {
			return aliases;
		}

		public String[] getTableNames() {
			return tables;
		}

		public Type[] getTypes() {
			return types;
		}

		public Object[] getValues() {
			return values;
		}
	}
}
