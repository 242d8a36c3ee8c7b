// Stand-in for the host's single-table entity persister (Hibernate's SingleTableEntityPersister).
package com.primeton.das.entity.impl.hibernate.persister.entity;

import org.hibernate.engine.SessionFactoryImplementor;

public class SingleTableEntityPersister extends AbstractEntityPersister {
	public SingleTableEntityPersister(org.hibernate.persister.entity.AbstractEntityPersister real, SessionFactoryImplementor factory) {
		super(real, factory);
	}
}
