// Stand-in for the host's SDO entity property: an EclipseLink SDOProperty.
package com.primeton.ext.data.sdo;

import org.eclipse.persistence.sdo.SDOProperty;
import org.eclipse.persistence.sdo.SDOType;

import commonj.sdo.helper.HelperContext;

public class ExtendedProperty extends SDOProperty {

	private static final long serialVersionUID = 1L;

	public ExtendedProperty(HelperContext context, String name, SDOType type) {
		super(context, name, type);
	}
}
