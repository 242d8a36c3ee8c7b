/*
 * Builds a criteria object by appending, removing and selecting fields, and checks the nested
 * structure that results. JUnit creates a new instance for each test method, so each test starts
 * from a fresh, empty criteria in c.
 */
package com.allavan.foundation.database;

import static com.allavan.foundation.data.DataObjectUtilTest.fails;
import static org.junit.Assert.*;

import com.allavan.foundation.data.DataObjectUtil;

import commonj.sdo.DataObject;

import java.util.Arrays;

import org.junit.Test;

public class CriteriaEditTest {

	DataObject c = DataObjectUtil.createDataObject(CriteriaUtil.CRITERIA);

	String op(String path, int i) {
		return ((DataObject) c.getList(path).get(i)).getString("_op");
	}

	@Test
	public void exprs() {
		// The arguments after the path are name/value pairs, and _op is stored on the expression
		// like any other property.
		CriteriaUtil.appendExpr(c, null, "name", "Ann", "_op", "like");
		CriteriaUtil.appendExpr(c, "_not[1]/_or[1]", "_op", "=", "id", "5");
		CriteriaUtil.appendExpr(c, "_not[1]/_or[1]/", "_op", ">", "id", "6");
		// A path with a trailing slash and one ending in _expr reach the same expression list, so
		// all three calls append to one list.
		CriteriaUtil.appendExpr(c, "_not[1]/_or[1]/_expr", "_op", "<", "age", "7");
		assertEquals("Ann", c.getString("_expr[1]/name"));
		assertEquals("like", op("_expr", 0));
		assertEquals(3, c.getList("_not[1]/_or[1]/_expr").size());
		assertEquals(CriteriaUtil.CRITERIA_LOGIC, DataObjectUtil.getEntityName(c.getDataObject("_not[1]")));
		// An odd number of pairs fails without adding an expression, so the top-level list still
		// holds one.
		fails("24000027", () -> CriteriaUtil.appendExpr(c, null, "_op", "=", "id"));
		assertEquals(1, c.getList("_expr").size());
		// With false, only the first expression holding id goes, so the one with > moves to the
		// front. With true, the remaining expressions are removed and the list ends up empty.
		CriteriaUtil.removeExpr(c, "_not[1]/_or[1]", false, "id");
		assertEquals(">", op("_not[1]/_or[1]/_expr", 0));
		CriteriaUtil.removeExpr(c, "_not[1]/_or[1]", true, "_op", "age");
		assertTrue(c.getList("_not[1]/_or[1]/_expr").isEmpty());
	}

	@Test
	public void selectFields() {
		// The names are trimmed and the empty one is dropped. select, field and other all go into
		// _field, which is why d is taken out by the select removal.
		CriteriaUtil.setSelectField("select", c, "a", " b ", "");
		CriteriaUtil.appendSelectField("field", c, "c");
		CriteriaUtil.setSelectField("count", c, "x", "y");
		// set replaces the earlier count fields, while append adds to a list.
		CriteriaUtil.setSelectField("count", c, "z");
		CriteriaUtil.appendSelectField("max", c, "m");
		CriteriaUtil.appendSelectField("other", c, "d");
		CriteriaUtil.removeSelectField("select", c, "a", "d");
		assertEquals(Arrays.asList("b", "c"), c.getList("_select/_field"));
		assertEquals(Arrays.asList("z"), c.getList("_select/_count"));
		assertEquals(Arrays.asList("m"), c.getList("_select/_max"));
		// Removing every count field unsets _count instead of leaving an empty list.
		CriteriaUtil.removeAllSelectField("count", c);
		assertFalse(c.getDataObject("_select").isSet("_count"));
		assertEquals(CriteriaUtil.CRITERIA_SELECT, DataObjectUtil.getEntityName(c.getDataObject("_select")));
	}
}
