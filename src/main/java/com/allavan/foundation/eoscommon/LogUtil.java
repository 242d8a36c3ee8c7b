/*
 * Writes log messages at INFO, DEBUG, WARN, ERROR or FATAL to the trace logger of the current
 * contribution, named after the current data context. Each public method fixes a level and calls
 * either log, for plain text, or logI18N, which first resolves a message code through
 * CommonUtil.getContributionI18NMessage. Both fetch the logger anew on every call. Both silently
 * do nothing when no contribution name can be obtained. FQCN, the name of this class, is passed
 * with every entry.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.runtime.core.TraceLoggerFactory;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.logging.Logger;

import org.apache.log4j.Level;

/*
 * 功能: 日志操作工具.
 */
@Bizlet("Log operating tools")
public class LogUtil {
	private static final String FQCN = LogUtil.class.getName();

	/**
	 * Any Throwable from looking up the contribution name is swallowed and treated as null. A null
	 * result then makes the callers skip logging instead of failing.
	 */
	private static Logger getCurrentLogger() {
		String loggerName = CommonUtil.getCurrentDataContextName();
		String contributionName =null;
		try {
			contributionName = CommonUtil.getCurrentContributionName();
		} catch (Throwable ignore) {}
		if(contributionName==null)return null;
		return TraceLoggerFactory.getContributionTraceLogger(contributionName, loggerName);
	}

	/**
	 * The level check comes before the log call, so a disabled level costs only the logger lookup.
	 */
	private static void log(Level level, String message, Throwable cause, Object... params) {
		Logger logger = getCurrentLogger();
		if(logger == null)return;
		if (logger.isLevelEnabled(level)) logger.log(level, FQCN, message, params, cause);
	}

	/**
	 * The i18n message is resolved only after the level check, so codes for disabled levels are
	 * never looked up.
	 */
	private static void logI18N(Level level, String code, Throwable cause, Object... params) {
		Logger logger = getCurrentLogger();
		if(logger == null)return;
		if (logger.isLevelEnabled(level)) logger.log(level, FQCN, CommonUtil.getContributionI18NMessage(code), params, cause);
	}

	/**
	 * message, params and cause are forwarded unchanged; cause may be null.
	 */
	@Bizlet( value="Log message",
			 params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logInfo(String message, Throwable cause,
			Object... params) {
		log(Level.INFO, message, cause, params);
	}

	@Bizlet(value="Log debug message",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logDebug(String message, Throwable cause,Object... params) {
		log(Level.DEBUG, message, cause, params);
	}

	@Bizlet(value=" Log warning message",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logWarn(String message, Throwable cause,Object... params) {
		log(Level.WARN, message, cause, params);
	}

	@Bizlet(value="Log error message",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logError(String message, Throwable cause,
			Object... params) {
		log(Level.ERROR, message, cause, params);
	}

	@Bizlet(value="Log fatal message",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logFatal(String message, Throwable cause,Object... params) {
		log(Level.FATAL, message, cause, params);
	}
	
	/**
	 * code is a key resolved against the contribution's i18n messages, not literal text.
	 */
	@Bizlet(value="log international message",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logI18NInfo(String code, Throwable cause,Object... params) {
		logI18N(Level.INFO, code, cause, params);
	}

	@Bizlet(value="log international debug message",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logI18NDebug(String code, Throwable cause,Object... params) {
		logI18N(Level.DEBUG, code, cause, params);
	}

	@Bizlet(value="log international warning message ",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logI18NWarn(String code, Throwable cause,Object... params) {
		logI18N(Level.WARN, code, cause, params);
	}

	@Bizlet(value="log international error message ",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logI18NError(String code, Throwable cause,Object... params) {
		logI18N(Level.ERROR, code, cause, params);
	}

	@Bizlet(value="log international fatal message ",
			params={@BizletParam(index=0,type=ParamType.CONSTANT)})
	public static void logI18NFatal(String code, Throwable cause,Object... params) {
		logI18N(Level.FATAL, code, cause, params);
	}
}
