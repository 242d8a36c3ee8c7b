// Stand-in for the host's component type (composite key): wraps Hibernate's CompositeType.
package com.primeton.das.entity.impl.hibernate.type;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.type.CompositeType;

public class ComponentType extends Type {
	ComponentType(CompositeType real, SessionFactoryImplementor factory) {
		super(real, factory);
	}

	public Type[] getSubtypes() {
		org.hibernate.type.Type[] types = ((CompositeType) real).getSubtypes();
		Type[] result = new Type[types.length];
		for (int i = 0; i < types.length; i++) {
			result[i] = wrap(types[i], factory);
		}
		return result;
	}

	public String[] getPropertyNames() {
		return ((CompositeType) real).getPropertyNames();
	}
}
