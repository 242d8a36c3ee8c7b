/*
 * Checks date parsing and formatting, the clock helpers, bracketed arithmetic, the random string
 * alphabets and locale parsing, using error codes for the failing cases.
 */
package com.allavan.foundation.common.utils;

import static com.allavan.foundation.common.utils.FileUtilTest.assertCode;
import static org.junit.Assert.*;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import com.allavan.foundation.eoscommon.CommonUtil;
import com.allavan.foundation.eoscommon.RandomUtil;

public class BasicsTest {
	@Test
	public void datesAndClock() {
		Date d = DateUtil.parse("2024-02-29 13:05", "yyyy-MM-dd HH:mm");
		// Parsing reads minutes, but the output pattern stops at hours, so 13:05 prints as 13.
		assertEquals("29/02/2024 13", DateUtil.format(d, "dd/MM/yyyy HH"));
		assertNull(DateUtil.parse(" ", "yyyy"));
		assertNull(DateUtil.format(null, "yyyy"));
		long before = System.currentTimeMillis();
		// The JVM clock is read after the before mark, so neither helper may report an earlier
		// time.
		assertTrue(DateUtil.getJVMTimeMillis() >= before && !DateUtil.getJVMDate().before(new Date(before)));
		assertCode("24000009", () -> DateUtil.format(d, "yyyy-qq"));
		// 29 February 2023 does not exist, and the parse is expected to fail instead of rolling
		// the date forward.
		assertCode("24000010", () -> DateUtil.parse("2023-02-29", "yyyy-MM-dd"));
	}

	/**
	 * The timeout makes the test fail instead of hanging if the evaluation never ends.
	 */
	@Test(timeout = 10000)
	public void arithmeticWithBrackets() throws Exception {
		MathUtil m = new MathUtil();
		assertEquals("13", m.calculateWithBracket("2 + 3*4 - 1"));
		assertEquals("4", m.calculateWithBracket("1-(2-5)"));
		assertEquals("-6", m.calculateWithBracket("-2*(4-1)"));
		// Division results keep ten decimals, trailing zeros included (0.0000001000), whereas the
		// product and difference below keep only the digits they need.
		assertEquals("0.3333333333", m.calculateWithBracket("1/3"));
		assertEquals("0.0000001000", m.calculateWithBracket("1/10000000"));
		assertEquals("1.0000001", m.calculateWithBracket("0.001*0.0001+1"));
		assertEquals("0.0000001", m.calculateWithBracket("0.0000003-0.0000002"));
		// A leading operator with no left operand is not rejected: 2*3 is evaluated and the /
		// stays in front.
		assertEquals("/6", m.calculateWithBracket("/2*3"));
		try {
			m.calculateWithBracket("(1+2");
			fail();
		} catch (Exception e) {
			assertEquals("miss right bracket ')'", e.getMessage());
		}
	}

	@Test
	public void randomStringAlphabets() {
		String[] patterns = { "[0-9]{40}", "[a-zA-Z]{40}", "[a-zA-Z0-9]{40}", "[a-zA-Z0-9_]{40}", "[0-9]{40}" };
		// The pattern index is the type number; type 4 is expected to give only digits, the same
		// as type 0.
		for (int type = 0; type < patterns.length; type++)
			assertTrue(RandomUtil.getRandomString(40, type).matches(patterns[type]));
	}

	@Test
	public void localeFromString() {
		assertEquals(new Locale("zh", "CN"), CommonUtil.string2Locale("zh_CN"));
		assertEquals(new Locale("en"), CommonUtil.string2Locale("en"));
		assertEquals(new Locale("ja", "JP", "JP"), CommonUtil.string2Locale("ja_JP_JP"));
		assertEquals(Locale.getDefault(), CommonUtil.string2Locale(null));
	}
}
