// Stand-in for the host's class metadata: wraps Hibernate's ClassMetadata (SDO mode = map mode on a data object).
package com.primeton.das.entity.impl.hibernate.metadata;

import java.io.Serializable;

import org.hibernate.engine.SessionFactoryImplementor;

import com.primeton.das.entity.impl.DASSessionImpl;
import com.primeton.das.entity.impl.hibernate.EntityMode;
import com.primeton.das.entity.impl.hibernate.type.Type;

import commonj.sdo.DataObject;

public class ClassMetadata {
	private final org.hibernate.metadata.ClassMetadata real;
	private final SessionFactoryImplementor factory;

	public ClassMetadata(org.hibernate.metadata.ClassMetadata real, SessionFactoryImplementor factory) {
		this.real = real;
		this.factory = factory;
	}

	public Serializable getIdentifier(Object entity, EntityMode mode) {
		// The mode argument is ignored in this stub: the entity must be a DataObject and is always
		// read as a map, whereas Hibernate reads it in the mode given.
		return real.getIdentifier(DASSessionImpl.toMap((DataObject) entity), org.hibernate.EntityMode.MAP);
	}

	public Type getIdentifierType() {
		return Type.wrap(real.getIdentifierType(), factory);
	}

	public String getIdentifierPropertyName() {
		return real.getIdentifierPropertyName();
	}

	public String[] getPropertyNames() {
		return real.getPropertyNames();
	}

	public Type getPropertyType(String propertyName) {
		return Type.wrap(real.getPropertyType(propertyName), factory);
	}
}
