/*
 * Tests BusinessDictUtil lookups in the business dictionary: names in the context locale,
 * reloading from app.config.path, filling data objects with names, child entries, trees and
 * sorting. The expected names and codes come from the dictionary configuration loaded for the
 * tests. reset sets the locale back to English after each test, so one test's locale does not
 * affect the next.
 */
package com.allavan.foundation.eoscommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusinessDictUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void reset() {
		DataContextManager.current().setCurrentLocale(Locale.ENGLISH);
	}

	/**
	 * Reads the given property from each entry in array order and renders the list, as in "[GZ,
	 * SZ]".
	 */
	private static String ids(DataObject[] entries, String property) {
		List<Object> values = new ArrayList<Object>();
		for (DataObject entry : entries) {
			values.add(entry.get(property));
		}
		return values.toString();
	}

	@Test
	public void namesInContextLocaleAndReload() throws Exception {
		DataContextManager.current().setCurrentLocale(Locale.CHINA);
		assertEquals("男", BusinessDictUtil.getDictName("Gender", "M"));
		DataContextManager.current().setCurrentLocale(Locale.ENGLISH);
		assertEquals("Female", BusinessDictUtil.getDictName("Gender", "F"));
		try {
			// An unknown dictionary type fails with 24000024.
			BusinessDictUtil.getDictName("Nope", "M");
			fail();
		} catch (EOSRuntimeException e) {
			assertEquals("24000024", e.getCode());
		}
		String config = System.getProperty("app.config.path");
		// This dictionary names Gender M as "Man" so that a reload from the temporary folder can
		// be told apart from the usual "Male".
		Files.write(new File(tmp.getRoot(), "dicts.xml").toPath(),
				"<dicts><dictType id='Gender'><entry id='M' name='Man'/></dictType></dicts>".getBytes("UTF-8"));
		System.setProperty("app.config.path", tmp.getRoot().getPath());
		try {
			BusinessDictUtil.reLoad();
			assertEquals("Man", BusinessDictUtil.getDictName("Gender", "M"));
		} finally {
			// The finally block restores the path and reloads, so later lookups see the original
			// dictionary even if the assertion fails.
			System.setProperty("app.config.path", config);
			BusinessDictUtil.reLoad();
		}
		assertEquals("Male", BusinessDictUtil.getDictName("Gender", "M"));
	}

	@Test
	public void fillWithSwappedTripleOrder() {
		DataObject person = DataObjectUtil.createDataObject("com.primeton.das.datatype.AnyType");
		person.set("sex", "F");
		// The argument order here is entity, code property, dictionary type and then name
		// property.
		BusinessDictUtil.fillEntityWithDictValues(person, "sex", "Gender", "sexName");
		assertEquals("Female", person.get("sexName"));
		List<DataObject> people = new ArrayList<DataObject>();
		people.add(person);
		person.set("province", "JS");
		// This list form takes the dictionary type before the code property, the reverse of the
		// call above.
		BusinessDictUtil.fillPropertyWithDictValue(people, "Province", "province", "provinceName");
		assertEquals("Jiangsu", person.get("provinceName"));
	}

	@Test
	public void childEntriesOfAParentOrTopLevel() {
		DataObject[] cities = BusinessDictUtil.getChildDictInfo("City", "GD");
		assertEquals("[GZ, SZ] [Guangzhou, Shenzhen]", ids(cities, "dictID") + " " + ids(cities, "dictName"));
		// A null parent returns the top-level entries.
		assertEquals("[GD, JS]", ids(BusinessDictUtil.getChildDictInfo("Province", null), "dictID"));
		assertEquals("[M, F]", ids(BusinessDictUtil.getCurrentDictInfoByType("Gender"), "dictID"));
	}

	@Test
	public void treesWithChildrenParentAndSorting() {
		DataObject[] provinces = BusinessDictUtil.getDictInfoByType("Province");
		// Top-level entries are at level 1, and their entries in children are at level 2.
		assertEquals("[GD, JS] [1, 1]", ids(provinces, "dictID") + " " + ids(provinces, "level"));
		DataObject[] cities = (DataObject[]) provinces[0].getList("children").toArray(new DataObject[0]);
		assertEquals("[GZ, SZ] [Guangzhou, Shenzhen] [2, 2]", ids(cities, "dictID") + " " + ids(cities, "dictName") + " " + ids(cities, "level"));
		// The child's parent is the very object returned at the top level, not a copy.
		assertSame(provinces[0], cities[1].get("parent"));
		DataObject[] genders = BusinessDictUtil.getDictInfoByType("Gender");
		assertEquals("[1, 2] [2, 1] [1, 1] [adult, adult]", ids(genders, "rank") + " " + ids(genders, "sortNo") + " "
				+ ids(genders, "status") + " " + ids(genders, "filter1"));
		DataObject[] sorted = BusinessDictUtil.getDictInfoByTypeAndSort("Province", "sortNo", true);
		// The flag true puts JS before GD and also reorders GD's children to SZ then GZ, so
		// sorting reaches child levels. The flag false gives GD then JS.
		assertEquals("[JS, GD]", ids(sorted, "dictID"));
		assertEquals("[SZ, GZ]", ids((DataObject[]) sorted[1].getList("children").toArray(new DataObject[0]), "dictID"));
		assertEquals("[GD, JS]", ids(BusinessDictUtil.getDictInfoByTypeAndSort("Province", "sortNo", false), "dictID"));
	}
}
