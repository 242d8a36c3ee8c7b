package com.allavan.foundation.common.utils;

/**
 * String helpers used by the bizlets.
 */
public class StringUtil {

	/**
	 * @return true when the text is null or holds only whitespace
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @return true when the text parses as a double
	 */
	public static boolean isDouble(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/**
	 * Joins the values with the separator; a null value is written as "null".
	 */
	public static String collectionToString(String[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}
}
