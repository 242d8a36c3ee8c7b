// Stand-in for the host's session factory: metadata, persisters and dialect of the mapped entities.
package com.primeton.das.entity.impl.hibernate.engine;

import com.primeton.das.entity.impl.hibernate.dialect.Dialect;
import com.primeton.das.entity.impl.hibernate.metadata.ClassMetadata;
import com.primeton.das.entity.impl.hibernate.persister.collection.CollectionPersister;
import com.primeton.das.entity.impl.hibernate.persister.entity.AbstractEntityPersister;

public interface SessionFactoryImplementor {
	/** Null for an unknown entity. */
	ClassMetadata getClassMetadata(String entityName);

	/** Null for an unknown entity. */
	AbstractEntityPersister getEntityPersister(String entityName);

	/** Null for an unknown role (entity name, a dot, property name). */
	CollectionPersister getCollectionPersister(String role);

	Dialect getDialect();
}
