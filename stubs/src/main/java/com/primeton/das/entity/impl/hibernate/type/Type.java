// Stand-in for the host's mapping type: wraps Hibernate's Type.
package com.primeton.das.entity.impl.hibernate.type;

import org.hibernate.type.CompositeType;
import org.hibernate.type.LiteralType;

import com.primeton.das.entity.impl.hibernate.dialect.Dialect;
import com.primeton.das.entity.impl.hibernate.engine.SessionFactoryImplementor;

public class Type {
	protected final org.hibernate.type.Type real;
	protected final org.hibernate.engine.SessionFactoryImplementor factory;

	protected Type(org.hibernate.type.Type real, org.hibernate.engine.SessionFactoryImplementor factory) {
		this.real = real;
		this.factory = factory;
	}

	public static Type wrap(org.hibernate.type.Type real, org.hibernate.engine.SessionFactoryImplementor factory) {
		if (real instanceof CompositeType) {
			return new ComponentType((CompositeType) real, factory);
		}
		return real.isAssociationType() ? new AssociationType(real, factory) : new Type(real, factory);
	}

	public boolean isComponentType() {
		return real.isComponentType();
	}

	public boolean isAssociationType() {
		return real.isAssociationType();
	}

	public int getColumnSpan(SessionFactoryImplementor sf) {
		// The sf argument is ignored in this stub, and the factory given to wrap is used instead,
		// whereas Hibernate counts the columns with the mapping passed in.
		return real.getColumnSpan(factory);
	}

	/** The value as an SQL literal of the dialect; strings with their quotes doubled. */
	@SuppressWarnings("unchecked")
	public String toWhereSqlString(Dialect dialect, Object value) {
		if (value == null) {
			return "null";
		}
		if (real instanceof LiteralType && !(value instanceof String)) {
			try {
				return ((LiteralType<Object>) real).objectToSQLString(value, dialect.toHibernate());
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		if (value instanceof Number) {
			return value.toString();
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
