// Stand-in for the host's association type: a reference or a collection (Hibernate's AssociationType).
package com.primeton.das.entity.impl.hibernate.type;

import org.hibernate.engine.SessionFactoryImplementor;

public class AssociationType extends Type {
	AssociationType(org.hibernate.type.Type real, SessionFactoryImplementor factory) {
		super(real, factory);
	}

	public boolean isCollectionType() {
		return real.isCollectionType();
	}
}
