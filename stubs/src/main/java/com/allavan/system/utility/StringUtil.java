// Stand-in for the host's string utility: blank test, {0} formatting, concatenation.
package com.allavan.system.utility;

public class StringUtil {
	public static boolean isNotNullAndBlank(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static String format(String pattern, Object... params) {
		if (pattern == null || params == null) {
			return pattern;
		}
		for (int i = 0; i < params.length; i++) {
			pattern = pattern.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return pattern;
	}

	public static String concat(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
