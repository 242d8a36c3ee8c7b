// Stand-in for the host's data conversions: basic values converted by EclipseLink's conversion manager.
package com.primeton.ext.data.sdo;

import org.apache.commons.lang.ClassUtils;
import org.eclipse.persistence.sdo.SDOConstants;
import org.eclipse.persistence.internal.oxm.XMLConversionManager;

import commonj.sdo.Type;
import commonj.sdo.helper.TypeHelper;

public class DataUtil {

	public static Object toType(Class<?> type, Object value) {
		Class<?> target = type.isPrimitive() ? ClassUtils.primitiveToWrapper(type) : type;
		if (value == null) {
			return type.isPrimitive() ? XMLConversionManager.getDefaultXMLManager().convertObject(type == boolean.class ? "false" : "0", target) : null;
		}
		if (target.isInstance(value)) {
			return value;
		}
		if (target == Character.class && value instanceof Number) {
			return Character.valueOf((char) ((Number) value).intValue());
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
		return type == null ? value : toSDOValue(type, value);
	}
}
