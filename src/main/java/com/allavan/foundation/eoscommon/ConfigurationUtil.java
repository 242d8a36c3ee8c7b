/*
 * Reads configuration values, each addressed by module, group and key, from four sources: a named
 * contribution's configuration, and the user, user-local and system configurations from
 * ConfigurationFactory. The single-value methods return one string. The batch methods take a flat
 * list of module, group, key triples and return a data object with one property per triple, named
 * by its key. Every name is checked first by checkStringParams, which throws EOSRuntimeException
 * naming the first blank parameter. The four public methods without a Bizlet annotation take an
 * extra first argument and delegate to the user or system variants.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.common.config.ConfigurationFactory;
import com.allavan.foundation.common.utils.StringUtil;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.infra.config.Configuration;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

/*
 * 功能: 获取配置信息.
 */
@Bizlet("Get Configuration")
public class ConfigurationUtil {

	/*
	 * 用户级配置文件
	 */
	private static final int USER_CONFIG = 1;
	/*
	 * 用户本地级配置文件
	 */
	private static final int USER_LOCAL_CONFIG = 2;
	/*
	 * 系统级配置文件
	 */
	private static final int SYSTEM_CONFIG = 3;


	/**
	 * A blank ctrName is replaced by the current contribution's name before validation. So the
	 * ctrName check only fails when that current name is blank too; module, group and key are
	 * checked as given.
	 */
	@Bizlet(value = "Get configuration of contribution", 
			params = { 
			@BizletParam(index = 0,type = ParamType.CONSTANT,defaultValue = ""), 
			@BizletParam(index = 1,type = ParamType.CONSTANT), 
			@BizletParam(index = 2,type = ParamType.CONSTANT), 
			@BizletParam(index = 3,type = ParamType.CONSTANT) })
	public static String getContributionConfig(String ctrName, String module,
			String group, String key) {
		if(StringUtil.isBlank(ctrName)){
			//如果ctrName为空串则取当前的ctrName
			ctrName = CommonUtil.getCurrentContributionName();
		}
		// The names array and the values array line up by index, so the error reports the first
		// blank value in the order ctrName, module, group, key.
		checkStringParams(new String[] { "ctrName", "module", "group", "key" },
				new String[] { ctrName, module, group, key });
		
		Configuration config = ConfigurationFactory
				.getContributionConfiguration(ctrName);
		// The configured value is returned unchanged; this method does not interpret or default a
		// missing key.
		return config.getConfigValue(module, group, key);
	}

	/**
	 * Only ctrName is validated here, after the same blank-name fallback. The triples in params
	 * are validated one by one later, inside getConfigDataObject.
	 */
	@Bizlet(value = "Get a set of configuration of contribution ", params = { @BizletParam(index = 0, type = ParamType.CONSTANT, defaultValue = "") })
	public static DataObject getContributionConfigBatch(String ctrName,
			String... params) {
		if(StringUtil.isBlank(ctrName)){
			//如果ctrName为空串则取当前的ctrName
			ctrName = CommonUtil.getCurrentContributionName();
		}
		checkStringParams(new String[] { "ctrName" }, new String[] { ctrName });
		Configuration config = ConfigurationFactory
				.getContributionConfiguration(ctrName);
		return getConfigDataObject(config, params);
	}

	/**
	 * Delegates with the USER_CONFIG selector, which getConfigValue maps to
	 * ConfigurationFactory.getUserConfiguration.
	 */
	@Bizlet(value = "Get configuration from  user-config.xml", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT),
			@BizletParam(index = 1, type = ParamType.CONSTANT),
			@BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static String getUserConfigSingleValue(String module, String group,
			String key) {
		return getConfigValue(USER_CONFIG, module, group, key);
	}

	/**
	 * Fetches the user configuration directly rather than through getConfigValue, because the
	 * triple checks happen per entry in getConfigDataObject.
	 */
	@Bizlet(" Get a set of configuration  from  user-config.xml")
	public static DataObject getUserConfigMultiValue(String... params) {
		Configuration config = ConfigurationFactory
				.getUserConfiguration();
		return getConfigDataObject(config, params);
	}

	@Bizlet(value = "Get contribution from  sys-config.xml", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT),
			@BizletParam(index = 1, type = ParamType.CONSTANT),
			@BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static String getSysConfigSingleValue(String module, String group,String key) {
		return getConfigValue(SYSTEM_CONFIG, module, group, key);
	}

	@Bizlet("Get a set of configuration  from sys-config.xml")
	public static DataObject getSysConfigMultiValue(String... params) {
		Configuration config = ConfigurationFactory
				.getSystemConfiguration();
		return getConfigDataObject(config, params);
	}

	@Bizlet(value = "Get contribution from user-local-config.xml", params = {
			@BizletParam(index = 0, type = ParamType.CONSTANT),
			@BizletParam(index = 1, type = ParamType.CONSTANT),
			@BizletParam(index = 2, type = ParamType.CONSTANT)
	})
	public static String getUserLocalConfigSingleValue(String module, String group,String key) {
		return getConfigValue(USER_LOCAL_CONFIG, module, group, key);
	}

	@Bizlet("Get a set of configuration  from user-local-config.xml")
	public static DataObject getUserLocalConfigMultiValue(String... params) {
		Configuration config = ConfigurationFactory
				.getUserLocalConfiguration();
		return getConfigDataObject(config, params);
	}

	/**
	 * Validates the three names before choosing a source. The selector must be one of the three
	 * constants; the callers in this class only pass those.
	 */
	private static String getConfigValue(int configType, String module,String group, String key) {
		checkStringParams(new String[] { "module", "group", "key" },new String[] { module, group, key });
		Configuration config = null;
		switch (configType) {
			case USER_CONFIG:
				config = ConfigurationFactory.getUserConfiguration();
				break;
			case USER_LOCAL_CONFIG:
				config = ConfigurationFactory.getUserLocalConfiguration();
				break;
			case SYSTEM_CONFIG:
				config = ConfigurationFactory.getSystemConfiguration();
				break;
			default:
				throw new RuntimeException("why do this case,I donot know.");
		}
		return config.getConfigValue(module, group, key);
	}

	@SuppressWarnings("deprecation")
	private static DataObject getConfigDataObject(Configuration config, String... params) {
		if (params == null) {
			return null;
		}
		
		DataObject cfgDO = DataObjectUtil.createDataObject("com.primeton.das.datatype.AnyType");
		int len = params.length;
		// A length that is not a multiple of three, such as 4, fails before any lookup; the
		// message carries all params joined by commas.
		if (len % 3 != 0) {
			throw new EOSRuntimeException("24000015",new String[] { StringUtil.collectionToString(params, ",") });
		}
		for (int i = 0; i < len; i += 3) {
			// Each triple is checked just before its lookup. A blank name in a later triple
			// therefore throws after earlier properties were already set on an object that is
			// never returned.
			checkStringParams(new String[] { "module", "group", "key" },new String[] { params[i], params[i + 1], params[i + 2] });
			// The property name is only the key, so two triples with the same key in different
			// modules or groups collide, and the later value overwrites the earlier one.
			cfgDO.set(params[i + 2],config.getConfigValue(params[i], params[i + 1], params[i + 2]));
		}
		return cfgDO;
	}

	/**
	 * paramNames must be at least as long as paramValues. The loop stops at the first blank value
	 * and reports only that one.
	 */
	private static void checkStringParams(String[] paramNames,String[] paramValues) {
		for (int i = 0; i < paramValues.length; i++) {
			if (StringUtil.isBlank(paramValues[i])) {
				throw new EOSRuntimeException("24000001",new String[] { paramNames[i] });
			}
		}
	}

	/**
	 * Delegates to getUserConfigSingleValue with module, group and key.
	 */
	public static String getUserConfig(String appName, String module,
			String group, String key) {
		return getUserConfigSingleValue(module, group, key);
	}


	public static DataObject getUserConfigBatch(String appName, String... params) {
		return getUserConfigMultiValue(params);
	}


	public static DataObject getSysConfigBatch(String appName, String... params) {
		return getSysConfigMultiValue(params);
	}


	public static String getSysConfig(String appName, String module,
			String group, String key) {
		return getSysConfigSingleValue(module, group, key);
	}

}
