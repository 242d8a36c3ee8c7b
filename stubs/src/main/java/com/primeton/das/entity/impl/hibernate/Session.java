// Stand-in for the host's Hibernate session: the members DatabaseExt calls.
package com.primeton.das.entity.impl.hibernate;

import java.io.Serializable;

import com.primeton.das.entity.impl.hibernate.engine.SessionFactoryImplementor;

public interface Session {
	SessionFactoryImplementor getSessionFactory();

	Object load(String entityName, Serializable id, LockMode lockMode);
}
