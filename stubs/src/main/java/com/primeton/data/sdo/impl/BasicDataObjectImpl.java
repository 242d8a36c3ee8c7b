// Stand-in for the host's basic data object: an EclipseLink SDODataObject bound to its type.
package com.primeton.data.sdo.impl;

import org.eclipse.persistence.sdo.SDODataObject;
import org.eclipse.persistence.sdo.SDOType;

import commonj.sdo.Type;

public class BasicDataObjectImpl extends SDODataObject {

	private static final long serialVersionUID = 1L;

	public BasicDataObjectImpl() {
	}

	public BasicDataObjectImpl(Type type) {
		_setType(type);
		_setHelperContext(((SDOType) type).getHelperContext());
	}
}
