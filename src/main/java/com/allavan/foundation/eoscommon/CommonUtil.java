/*
 * Provides helpers tied to the current runtime context: converting locale strings to Locale
 * objects, finding the name of the contribution that owns the current model, and fetching
 * localized resource messages. The contribution lookup starts from the qualified name of the
 * current logger context.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.runtime.resource.ContributionMetaData;
import com.primeton.common.logging.impl.LoggerInfoHelper;
import com.primeton.ext.runtime.resource.ContributionMetaDataManager;
import com.primeton.ext.system.utility.international.ResourceMessageUtil;
import com.primeton.runtime.resource.impl.registry.ContributionMetaDataRegistry;
import com.primeton.sca.host.impl.SCAModelManager;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {
	/**
	 * Splits on '_'. "en" gives the language only, "en_US" adds the country, "ja_JP_JP" adds a
	 * variant, and four or more parts fall back to the whole string as the language. Null yields
	 * the JVM default locale.
	 */
	public static Locale string2Locale(String locale) {
		if (null == locale) {
			return Locale.getDefault();
		}
		String[] lans = locale.split("_");
		switch (lans.length) {
			case 1:
				return new Locale(lans[0]);
			case 2:
				return new Locale(lans[0], lans[1]);
			case 3:
				return new Locale(lans[0], lans[1], lans[2]);
			default:
				return new Locale(locale);
		}
	}
	
	public static String getCurrentDataContextName() {
		return LoggerInfoHelper.getCurrentLoggerContext().getContextQName();
	}
	
	public static String getCurrentContributionName() {
		String modelName = getCurrentDataContextName();
		if (modelName == null)
			return null;
		int idx = modelName.lastIndexOf('.');
		if (idx < 0)
			idx = modelName.length();
		// The part before the last dot becomes a path, so "com.foo.biz.Order" gives "com/foo/biz"
		// + ".Order" = "com/foo/biz.Order". A name without a dot is used whole, with no suffix.
		String modelUri = modelName.substring(0, idx).replaceAll("\\.", "/");
		String postFix = modelName.substring(idx);
		modelUri = modelUri.concat(postFix);
		ContributionMetaData[] metadatas = ContributionMetaDataManager.getContributionMetaByModel(modelUri);
		// When several contributions share the model, the first one returned wins.
		if (metadatas != null && metadatas.length != 0)
			return metadatas[0].getName();
		else {
			// fall back to looking up the contribution by the component's URL
			int index = modelName.indexOf("/");
			// A name containing '/' after its first character is split into "component/...". The
			// contribution is then found in the registry by the file path of that component's URL;
			// otherwise the method returns null.
			if (index > 0) {
				String componentName = modelName.substring(0, index);
				URL url = SCAModelManager.getComponentURL(componentName);
				if (url != null) {
					Map<String, ContributionMetaData> allMetaDatas = ContributionMetaDataRegistry.getInstance()
							.getContributionMetaDatas();
					ContributionMetaData metaData = allMetaDatas.get(new File(url.getFile()).getPath());
					if (metaData != null)
						return metaData.getName();
				}
			}
		}
		return null;
	}
	
	public static String getContributionI18NMessage(String key) {
		return ResourceMessageUtil.getI18nResourceMessage(key);
	}
}
