// Stand-in for the host's data object helper: the entity name (type URI + "." + name) of a data object.
package com.primeton.ext.das.common;

import commonj.sdo.DataObject;

public class DataObjectHelper {

	public static String getEntityName(DataObject dataObject) {
		return dataObject.getType().getURI() + "." + dataObject.getType().getName();
	}
}
