// Stand-in for the host's SDO entity type: an EclipseLink SDOType named by entity name (URI + "." + name).
package com.primeton.ext.data.sdo;

import org.eclipse.persistence.sdo.SDOType;
import org.eclipse.persistence.sdo.helper.SDOTypeHelper;

public class ExtendedType extends SDOType {

	private static final long serialVersionUID = 1L;

	private Class<?> implClass = ExtendedDataObjectImpl.class;

	public ExtendedType(String uri, String name, SDOTypeHelper helper) {
		super(uri, name, helper);
	}

	public String getEntityName() {
		return getURI() + "." + getName();
	}

	public Class getImplClass() {
		return implClass;
	}

	public void setImplClass(Class<?> implClass) {
		this.implClass = implClass;
	}
}
