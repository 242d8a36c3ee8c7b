// Stand-in for the host's session factory: wraps Hibernate's session factory.
package com.primeton.das.entity.impl.hibernate.impl;

import org.hibernate.SessionFactory;
import org.hibernate.persister.entity.EntityPersister;

import com.primeton.das.entity.impl.hibernate.dialect.Dialect;
import com.primeton.das.entity.impl.hibernate.engine.SessionFactoryImplementor;
import com.primeton.das.entity.impl.hibernate.metadata.ClassMetadata;
import com.primeton.das.entity.impl.hibernate.persister.collection.CollectionPersister;
import com.primeton.das.entity.impl.hibernate.persister.entity.AbstractEntityPersister;
import com.primeton.das.entity.impl.hibernate.persister.entity.SingleTableEntityPersister;

public class SessionFactoryImpl implements SessionFactoryImplementor {
	private final org.hibernate.engine.SessionFactoryImplementor real;

	public SessionFactoryImpl(SessionFactory real) {
		this.real = (org.hibernate.engine.SessionFactoryImplementor) real;
	}

	public ClassMetadata getClassMetadata(String entityName) {
		org.hibernate.metadata.ClassMetadata metadata = real.getClassMetadata(entityName);
		return metadata == null ? null : new ClassMetadata(metadata, real);
	}

	public AbstractEntityPersister getEntityPersister(String entityName) {
		// An entity name that is not mapped gives null in this stub, whereas Hibernate's session
		// factory throws a MappingException for an unknown entity.
		EntityPersister persister = real.getAllClassMetadata().containsKey(entityName) ? real.getEntityPersister(entityName) : null;
		if (persister instanceof org.hibernate.persister.entity.SingleTableEntityPersister) {
			return new SingleTableEntityPersister((org.hibernate.persister.entity.AbstractEntityPersister) persister, real);
		}
		return persister == null ? null : new AbstractEntityPersister((org.hibernate.persister.entity.AbstractEntityPersister) persister, real);
	}

	public CollectionPersister getCollectionPersister(String role) {
		// A role that is not mapped gives null in this stub, whereas Hibernate's session factory
		// throws a MappingException for an unknown collection role.
		return real.getAllCollectionMetadata().containsKey(role) ? new CollectionPersister(real.getCollectionPersister(role)) : null;
	}

	public Dialect getDialect() {
		return new Dialect(real.getDialect());
	}
}
