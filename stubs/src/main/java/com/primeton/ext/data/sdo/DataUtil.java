// Stand-in for the host's data conversions: basic values converted by EclipseLink's conversion manager.
package com.primeton.ext.data.sdo;

import java.lang.reflect.Array;

import org.apache.commons.lang.ClassUtils;
import org.eclipse.persistence.sdo.SDOConstants;
import org.eclipse.persistence.internal.oxm.XMLConversionManager;

import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;

public class DataUtil {

	/** The value converted to the class (a primitive class gives its wrapper; null gives the primitive's default). */
	public static Object toType(Class<?> type, Object value) {
		Class<?> target = type.isPrimitive() ? ClassUtils.primitiveToWrapper(type) : type;
		if (value == null) {
			return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
		}
		if (target.isInstance(value)) {
			return value;
		}
		return XMLConversionManager.getDefaultXMLManager().convertObject(value, target);
	}

	public static String toString(Object value) {
		return (String) toType(String.class, value);
	}

	public static int toInt(Object value) {
		return (Integer) toType(int.class, value);
	}

	public static Object toSDOValue(Type type, Object value) {
		return value == null || type.getInstanceClass() == null ? value : toType(type.getInstanceClass(), value);
	}

	public static Object toSDOValue(String typeName, Object value) {
		Type type = TypeHelper.INSTANCE.getType(SDOConstants.SDO_URL, typeName);
		if (type == null) {
			type = TypeHelper.INSTANCE.getType(SDOConstants.SDOJAVA_URL, typeName);
		}
		return type == null ? value : toSDOValue(type, value);
	}
}
