/*
 * Checks the platform helpers that depend on the current context name and locale: contribution
 * lookup and contribution messages in CommonUtil, contribution-scoped logging in LogUtil,
 * locale-aware messages in ResourcesMessageUtil, configuration reads and argument checks in
 * ConfigurationUtil, and CacheUtil's named caches. The helper in sets the logger context name and
 * the data context locale together, and reset clears both after each test so that one test's
 * context does not change the next one's results. The expected texts and values come from the
 * application's message, configuration and cache files.
 */
package com.allavan.foundation.eoscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.system.exception.EOSRuntimeException;
import com.primeton.common.logging.impl.LoggerInfoHelper;

import commonj.sdo.DataObject;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Locale;

public class PlatformServicesTest {
	/**
	 * The contribution name expected for com.allavan.example class names and for ExampleComponent
	 * component names.
	 */
	private static final String CTR = "com.allavan.example";

	/**
	 * Sets the logger context's qualified name and the data context locale, the two values the
	 * tests below vary together.
	 */
	private static void in(String qName, Locale locale) {
		LoggerInfoHelper.getCurrentLoggerContext().setContextQName(qName);
		DataContextManager.current().setCurrentLocale(locale);
	}

	@After
	public void reset() {
		// A null name and the default locale put the next test outside any contribution.
		in(null, Locale.getDefault());
	}

	@Test
	public void currentContributionByModelByComponentOrNone() {
		// The dotted name com.allavan.example.OrderBiz is expected to belong to CTR, and under
		// Locale.CHINA the message comes in Chinese with its placeholders left unfilled.
		in("com.allavan.example.OrderBiz", Locale.CHINA);
		assertEquals("com.allavan.example.OrderBiz", CommonUtil.getCurrentDataContextName());
		assertEquals(CTR, CommonUtil.getCurrentContributionName());
		assertEquals("订单{0}已为{1}创建", CommonUtil.getContributionI18NMessage("order.created"));
		// Component names of the form component/operation are expected to resolve to the same
		// contribution whether or not the part after the slash has a dot.
		in("ExampleComponent/order.process", Locale.ENGLISH);
		assertEquals(CTR, CommonUtil.getCurrentContributionName());
		assertEquals("Order {0} created for {1}", CommonUtil.getContributionI18NMessage("order.created"));
		in("ExampleComponent/process", Locale.ENGLISH);
		assertEquals(CTR, CommonUtil.getCurrentContributionName());
		// A class name outside any contribution gives null.
		in("com.other.OrderBiz", Locale.ENGLISH);
		assertNull(CommonUtil.getCurrentContributionName());
	}

	@Test
	public void logWritesAtEnabledLevelsOnlyInsideAContribution() {
		in("com.allavan.example.OrderBiz", Locale.ENGLISH);
		// Logged before the appender is attached, so it cannot show up in the captured output in
		// any case.
		LogUtil.logDebug("not {0}", null, "written");
		StringWriter out = new StringWriter();
		// Captures everything reaching the root logger as level, logger name and message, one per
		// line.
		WriterAppender appender = new WriterAppender(new PatternLayout("%p %c %m%n"), out);
		org.apache.log4j.Logger.getRootLogger().addAppender(appender);
		try {
			// Only the INFO and WARN lines appear in the expected output, so DEBUG is expected to
			// be off for this logger.
			LogUtil.logDebug("not {0}", null, "written");
			LogUtil.logInfo("Order {0} paid", null, "A1");
			// Formats the order.created message with A2 and Ann, giving "Order A2 created for Ann"
			// under the English locale.
			LogUtil.logI18NWarn("order.created", null, "A2", "Ann");
			// nodots and com.other.OrderBiz are expected to belong to no contribution, so even the
			// FATAL and ERROR calls write nothing.
			in("nodots", Locale.ENGLISH);
			LogUtil.logFatal("dropped", null);
			in("com.other.OrderBiz", Locale.ENGLISH);
			LogUtil.logError("dropped", null);
		} finally {
			// Detaching in finally keeps later tests from writing into this writer.
			org.apache.log4j.Logger.getRootLogger().removeAppender(appender);
		}
		// The logger name is "trace.", the contribution, a dot and the context name, e.g.
		// trace.com.allavan.example.com.allavan.example.OrderBiz; the trailing space matches the
		// %c %m separator.
		String logger = "trace." + CTR + ".com.allavan.example.OrderBiz ";
		// Line separators are normalised so that the comparison holds on any platform.
		assertEquals("INFO " + logger + "Order A1 paid\nWARN " + logger + "Order A2 created for Ann\n",
				out.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void messagesByLocaleWithParams() {
		// With no context name the messages depend only on the locale; without params, or with a
		// null params array, {0} stays as written.
		in(null, Locale.CHINA);
		assertEquals("参数[{0}]不能为空。", ResourcesMessageUtil.getExceptionResourceMessage("24000001"));
		assertEquals("参数[key]不能为空。", ResourcesMessageUtil.getExceptionResourceMessage("24000001", new Object[] { "key" }));
		assertEquals("欢迎，Ann！", ResourcesMessageUtil.getI18nResourceMessage("welcome", new Object[] { "Ann" }));
		assertEquals("欢迎，{0}！", ResourcesMessageUtil.getI18nResourceMessage("welcome", (Object[]) null));
		// An explicit locale string such as en_US or en overrides the current Chinese locale for
		// that call only; goodbye without a locale is expected to fall back to the current locale
		// and come out in Chinese.
		assertEquals("The parameter [key] must not be blank.",
				ResourcesMessageUtil.getExceptionResourceMessage("24000001", "en_US", new Object[] { "key" }));
		assertEquals("Welcome, {0}!", ResourcesMessageUtil.getI18nResourceMessage("welcome", "en_US", null));
		assertEquals("Welcome, Bob!", ResourcesMessageUtil.getI18nResourceMessage("welcome", "en_US", new Object[] { "Bob" }));
		assertEquals("Goodbye", ResourcesMessageUtil.getI18nResourceMessage("goodbye", "en"));
		assertEquals("再见", ResourcesMessageUtil.getI18nResourceMessage("goodbye"));
	}

	@Test
	public void configurationSingleAndBatch() {
		// maxItems reads 50 from user configuration and 20 from user-local configuration, so each
		// reader is expected to use its own source.
		assertEquals("NEW", ConfigurationUtil.getContributionConfig(CTR, "Order", "defaults", "status"));
		assertEquals("50", ConfigurationUtil.getUserConfigSingleValue("Order", "limits", "maxItems"));
		assertEquals("20", ConfigurationUtil.getUserLocalConfigSingleValue("Order", "limits", "maxItems"));
		assertEquals("example-server", ConfigurationUtil.getSysConfigSingleValue("System", "server", "name"));
		// The multi-value form takes module, group and key triples and returns one object holding
		// each value under its key, here name and port.
		DataObject sys = ConfigurationUtil.getSysConfigMultiValue("System", "server", "name", "System", "server", "port");
		assertEquals("example-server 8080", sys.get("name") + " " + sys.get("port"));
		DataObject user = ConfigurationUtil.getUserConfigMultiValue("Order", "limits", "currency");
		assertEquals("EUR", user.get("currency"));
		assertEquals("20", ConfigurationUtil.getUserLocalConfigMultiValue("Order", "limits", "maxItems").get("maxItems"));
	}

	@Test
	public void configurationFallsBackToCurrentContributionAndChecksParams() {
		in("com.allavan.example.OrderBiz", Locale.ENGLISH);
		// An empty or blank contribution name is expected to fall back to the current
		// contribution, CTR for this context name.
		assertEquals("NEW", ConfigurationUtil.getContributionConfig("", "Order", "defaults", "status"));
		assertEquals("10", ConfigurationUtil.getContributionConfigBatch(" ", "Order", "defaults", "pageSize").get("pageSize"));
		try {
			// A blank group is expected to fail with code 24000001 and the parameter name as its
			// only param, with the message in the English locale set above.
			ConfigurationUtil.getUserConfigSingleValue("Order", "", "maxItems");
			fail();
		} catch (EOSRuntimeException e) {
			assertEquals("24000001 [group]", e.getCode() + " " + Arrays.toString(e.getParams()));
			assertEquals("The parameter [group] must not be blank.", e.getMessage());
		}
		try {
			// Four arguments are not a whole number of triples, so the call is expected to fail
			// with 24000015 and carry all four arguments as params.
			ConfigurationUtil.getSysConfigMultiValue("System", "server", "name", "System");
			fail();
		} catch (EOSRuntimeException e) {
			assertEquals("24000015 [System,server,name,System]", e.getCode() + " " + Arrays.toString(e.getParams()));
		}
	}

	@Test
	public void cacheGetPutInvalidateKeysAndValues() {
		// OrderCache has to be one of the configured caches; keys and values are expected back in
		// insertion order.
		CacheUtil.putValue("OrderCache", "k1", "v1");
		CacheUtil.putValue("OrderCache", "k2", "v2");
		assertEquals("v1", CacheUtil.getValue("OrderCache", "k1"));
		assertEquals("[k1, k2] [v1, v2]", CacheUtil.getAllKeys("OrderCache") + " " + CacheUtil.getAllValues("OrderCache"));
		CacheUtil.invalidOneKey("OrderCache", "k1");
		assertEquals("[k2]", CacheUtil.getAllKeys("OrderCache").toString());
		CacheUtil.invalidCache("OrderCache");
		assertEquals("[]", CacheUtil.getAllValues("OrderCache").toString());
		// For a cache name that is not configured, the put is expected to have no effect and the
		// read to give null rather than throw.
		CacheUtil.putValue("NoSuchCache", "k1", "v1");
		assertNull(CacheUtil.getValue("NoSuchCache", "k1"));
	}
}
