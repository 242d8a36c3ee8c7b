// Stand-in for the host's class helper: tells the basic (value) types apart from data objects.
package com.primeton.ext.data.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import org.apache.commons.lang.ClassUtils;

public class ClassHelper {

	public static boolean isBasicType(Class<?> c) {
		return c.isPrimitive() || ClassUtils.wrapperToPrimitive(c) != null || c == String.class || c == BigDecimal.class
				|| c == BigInteger.class || Date.class.isAssignableFrom(c) || c == byte[].class;
	}
}
