// Stand-in for the host's entity persister: wraps Hibernate's AbstractEntityPersister.
package com.primeton.das.entity.impl.hibernate.persister.entity;

import org.hibernate.engine.SessionFactoryImplementor;

import com.primeton.das.entity.impl.hibernate.id.Assigned;
import com.primeton.das.entity.impl.hibernate.id.IdentifierGenerator;
import com.primeton.das.entity.impl.hibernate.type.Type;

public class AbstractEntityPersister {
	protected final org.hibernate.persister.entity.AbstractEntityPersister real;
	protected final SessionFactoryImplementor factory;

	public AbstractEntityPersister(org.hibernate.persister.entity.AbstractEntityPersister real, SessionFactoryImplementor factory) {
		this.real = real;
		this.factory = factory;
	}

	public IdentifierGenerator getIdentifierGenerator() {
		// In this stub, any generator other than Hibernate's Assigned becomes an empty
		// IdentifierGenerator with no behaviour, whereas Hibernate returns the entity's actual
		// generator.
		return real.getIdentifierGenerator() instanceof org.hibernate.id.Assigned ? new Assigned() : new IdentifierGenerator() {
		};
	}

	public String getTableName() {
		return real.getTableName();
	}

	public String[] getPropertyNames() {
		return real.getPropertyNames();
	}

	public boolean[] getPropertyInsertability() {
		return real.getPropertyInsertability();
	}

	public boolean[] getPropertyUpdateability() {
		return real.getPropertyUpdateability();
	}

	public String[] getPropertyColumnNames(int i) {
		return real.getPropertyColumnNames(i);
	}

	public String[] getIdentifierColumnNames() {
		return real.getIdentifierColumnNames();
	}

	public Type getIdentifierType() {
		return Type.wrap(real.getIdentifierType(), factory);
	}
}
