package com.allavan.foundation.eoscommon;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.utility.StringUtil;
import com.primeton.ext.system.utility.international.ResourceMessageUtil;

import java.util.Locale;

/**
 * Static helpers that look up exception and i18n message keys, either in the locale of the current
 * data context or in a locale given as a string; the overloads that take params also fill the
 * message with them.
 */
@Bizlet("Exception and internationalization operating tools")
public class ResourcesMessageUtil {

	/**
	 * @param key
	 *            the key of resource
	 * @return the content of resource
	 */
	@Bizlet(value = "Get exception message", params = { @BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key") })
	public static String getExceptionResourceMessage(String key) {
		// The locale is read from the data context of the calling thread at call time, so the same
		// key can give different text for different callers.
		return ResourceMessageUtil.getExceptionResourceMessage(key, DataContextManager.current().getCurrentLocale());
	}

	/**
	 * @param key
	 *            the key of resource
	 * @param locale
	 *            the locale string
	 * @return the content of resource
	 */
	@Bizlet(value = "Get exception message accroding to the specified locale", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key"),
			@BizletParam(index = 1, type = ParamType.CONSTANT, paramAlias = "locale") })
	public static String getExceptionResourceMessage(String key, String locale) {
		// The locale string is turned into a Locale by CommonUtil.string2Locale before lookup;
		// this method adds no check of its own for a null or malformed string.
		Locale l = CommonUtil.string2Locale(locale);
		return ResourceMessageUtil.getExceptionResourceMessage(key, l);
	}

	/**
	 * @param key
	 *            the key of resource
	 * @param params
	 *            the params of resource
	 * @return the content of resource
	 */
	@Bizlet(value = "Get exception message", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key"),
			@BizletParam(index = 1, type = ParamType.VARIABLE, paramAlias = "params") })
	public static String getExceptionResourceMessage(String key,
			Object[] params) {
		String msg = ResourceMessageUtil.getExceptionResourceMessage(key,
				DataContextManager.current().getCurrentLocale());

		// A null params array returns the looked-up text unformatted, so any placeholders stay as
		// written; an empty array still goes through StringUtil.format.
		if (params == null) {
			return msg;
		}
		return StringUtil.format(msg, params);
	}

	/**
	 * @param key
	 *            the key of resource
	 * @param locale
	 *            the locale string
	 * @param params
	 *            the params of resource
	 * @return the content of resource
	 */
	@Bizlet(value = "Get exception message accroding to the specified locale", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key"),
			@BizletParam(index = 1, type = ParamType.CONSTANT, paramAlias = "locale"),
			@BizletParam(index = 2, type = ParamType.VARIABLE, paramAlias = "params") })
	public static String getExceptionResourceMessage(String key,
			String locale, Object[] params) {

		// Same lookup as the two-argument locale overload, followed by the same params handling as
		// the context-locale overload.
		String msg = ResourceMessageUtil.getExceptionResourceMessage(key,
				CommonUtil.string2Locale(locale));

		if (params == null) {
			return msg;
		}
		return StringUtil.format(msg, params);
	}


	/**
	 * @param key
	 *            the key of resource
	 * @return the content of resource
	 */
	@Bizlet(value = "Get message", params = { @BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key") })
	public static String getI18nResourceMessage(String key) {
		return ResourceMessageUtil.getI18nResourceMessage(key, DataContextManager.current().getCurrentLocale());
	}

	/**
	 * @param key
	 *            the key of resource
	 * @param locale
	 *            the locale string
	 * @return the content of resource
	 */
	@Bizlet(value = " Get  message accroding to the specified locale", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key"),
			@BizletParam(index = 1, type = ParamType.CONSTANT, paramAlias = "locale") })
	public static String getI18nResourceMessage(String key, String locale) {
		Locale l = CommonUtil.string2Locale(locale);
		return ResourceMessageUtil.getI18nResourceMessage(key, l);
	}

	/**
	 * @param key
	 *            the key of resource
	 * @param params
	 *            the params of resource
	 * @return the content of resource
	 */
	@Bizlet(value = "Get message", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key"),
			@BizletParam(index = 1, type = ParamType.VARIABLE, paramAlias = "params") })
	public static String getI18nResourceMessage(String key,
			Object[] params) {
		String msg = ResourceMessageUtil.getI18nResourceMessage(key,
				DataContextManager.current().getCurrentLocale());

		// Null params skip formatting here too, so every overload treats null params the same way.
		if (params == null) {
			return msg;
		}
		return StringUtil.format(msg, params);
	}

	/**
	 * @param key
	 *            the key of resource
	 * @param locale
	 *            the locale string
	 * @param params
	 *            the params of resource
	 * @return the content of resource
	 */
	@Bizlet(value = "Get message accroding to the specified locale", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT, paramAlias = "key"),
			@BizletParam(index = 1, type = ParamType.CONSTANT, paramAlias = "locale"),
			@BizletParam(index = 2, type = ParamType.VARIABLE, paramAlias = "params") })
	public static String getI18nResourceMessage(String key,
			String locale, Object[] params) {

		String msg = ResourceMessageUtil.getI18nResourceMessage(key,
				CommonUtil.string2Locale(locale));

		if (params == null) {
			return msg;
		}
		return StringUtil.format(msg, params);
	}

}
