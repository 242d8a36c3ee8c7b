// Stand-in for the host's message lookup: the exception and i18n bundles (exception*.properties, i18n*.properties)
// of the config folder, and a contribution's own i18n bundle in its folder, by locale; null when there is no text.
package com.primeton.ext.system.utility.international;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.foundation.eoscommon.CommonUtil;
import com.allavan.runtime.core.ApplicationContext;
import com.allavan.runtime.resource.ContributionMetaData;
import com.primeton.runtime.resource.impl.registry.ContributionMetaDataRegistry;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class ResourceMessageUtil {
	private static final Map<File, ClassLoader> LOADERS = new ConcurrentHashMap<File, ClassLoader>();

	public static String getExceptionResourceMessage(String key, Locale locale) {
		return message(new File(ApplicationContext.getInstance().getApplicationConfigPath()), "exception", key, locale);
	}

	public static String getI18nResourceMessage(String key, Locale locale) {
		return message(new File(ApplicationContext.getInstance().getApplicationConfigPath()), "i18n", key, locale);
	}

	/** The current contribution's message, in the locale of the current data context. */
	public static String getI18nResourceMessage(String key) {
		String name = CommonUtil.getCurrentContributionName();
		for (ContributionMetaData metaData : ContributionMetaDataRegistry.getInstance().getContributionMetaDatas().values()) {
			if (metaData.getName().equals(name)) {
				return message(metaData.getLocation(), "i18n", key, DataContextManager.current().getCurrentLocale());
			}
		}
		return null;
	}

	private static String message(File folder, String bundle, String key, Locale locale) {
		ClassLoader loader = LOADERS.computeIfAbsent(folder.getAbsoluteFile(), f -> {
			try {
				return new URLClassLoader(new URL[] { f.toURI().toURL() }, null);
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		});
		try {
			return ResourceBundle.getBundle(bundle, locale, loader,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
