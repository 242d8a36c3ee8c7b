/*
 * Checks how DataContextUtil resolves prefixed paths against the thread's context manager. Without
 * a prefix, or with x:, a path reads the context on top of the stack. r: and req: read the request
 * context, s: the session, m: the MUO context, and f: the flow context of a page flow pushed on
 * top. Each test starts from one map context on a cleared stack plus fresh request, session and
 * MUO contexts. The teardown empties all of them again, so no state carries over to later tests.
 */
package com.allavan.foundation.data;

import static com.allavan.foundation.data.DataObjectUtilTest.fails;
import static com.allavan.foundation.data.DataObjectUtilTest.person;
import static org.junit.Assert.*;

import com.allavan.data.datacontext.*;
import com.primeton.engine.core.impl.context.PageflowRuntimeContext;

import commonj.sdo.DataObject;

import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataContextUtilTest {

	DataContextManager m = DataContextManager.current();
	IDataContext ctx = new MapDataContext();

	@Before
	public void contexts() {
		// Clearing first leaves ctx as the only entry, so unprefixed paths resolve against it.
		m.getContextStack().clear();
		m.getContextStack().push(ctx);
		m.setSessionCtx(new SessionMap(null));
		m.setRequestCtx(new MapDataContext());
		m.setMUODataContext(new MapDataContext());
	}

	@After
	public void clear() {
		m.getContextStack().clear();
		m.setSessionCtx(null);
		m.setRequestCtx(null);
		m.setMUODataContext(null);
	}

	@Test
	public void getByPrefix() {
		ctx.set("p", person("Ann", 30));
		m.getRequestCtx().set("n", "12");
		m.getSessionCtx().set("list", Arrays.asList(1.5, 2.5));
		m.getMUODataContext().set("flag", "true");
		assertEquals("Ann", DataContextUtil.getString("p/name"));
		// The age is stored as an int and comes back widened to a long.
		assertEquals(30L, DataContextUtil.getLong("x:p/age"));
		assertEquals(12, DataContextUtil.getInt("req:n"));
		// List indices in paths count from 1, so list[2] is 2.5.
		assertEquals(2.5, DataContextUtil.getDouble("s:list[2]"), 0);
		assertTrue(DataContextUtil.getBoolean("m:flag"));
		// f: needs a page flow on top of the stack; a plain map context there is an error.
		fails("24000018", () -> DataContextUtil.get("f:x"));
		PageflowRuntimeContext flow = new PageflowRuntimeContext();
		flow.getFlowContext().set("a", new String[] { "u", "v" });
		m.getContextStack().push(flow);
		assertEquals("v", DataContextUtil.get("f:a[2]"));
		// An unprefixed name now resolves against the pushed flow object itself, not its flow
		// context, so a is not found.
		assertNull(DataContextUtil.get("a"));
		fails("24000001", () -> DataContextUtil.get("r:"));
		m.setRequestCtx(null);
		// With no request context set, an r: path fails instead of returning null.
		fails("24000018", () -> DataContextUtil.get("r:n"));
	}

	@Test
	public void setBatchAndDelete() {
		// The arguments are path/value pairs applied in order, so s:c/name, set after s:c, changes
		// the person's name to Bob.
		DataContextUtil.setObjectBatch("a", 1, "r:b", "x", "s:c", person("Ann", 30), "s:c/name", "Bob");
		assertEquals(1, ctx.get("a"));
		assertEquals("x", m.getRequestCtx().get("b"));
		assertEquals("Bob", m.getSessionCtx().getString("c/name"));
		// An odd number of arguments leaves a path without a value.
		fails("24000020", () -> DataContextUtil.setObjectBatch("a", 1, "b"));
		DataContextUtil.deleteObject("a", "r:b", "s:c/name");
		assertNull(ctx.get("a"));
		assertNull(m.getRequestCtx().get("b"));
		// Deleting a path inside an object unsets that property and keeps the object.
		assertFalse(m.getSessionCtx().getDataObject("c").isSet("name"));
	}

	@Test
	public void appendAndInsert() {
		DataObject ann = person("Ann", 30), bob = person("Bob", 40);
		DataObject staff = DataObjectUtil.createDataObject("com.allavan.test.Staff");
		DataContextUtil.appendObject("ps", ann, true);
		DataContextUtil.appendObject("ps", bob, true);
		// With the check on, appending an object of another entity type to the array of persons
		// fails.
		fails("24000019", () -> DataContextUtil.appendObject("ps", staff, true));
		// With the check off, index 1 puts staff between ann and bob.
		DataContextUtil.insertObject("ps", staff, 1, false);
		assertArrayEquals(new DataObject[] { ann, staff, bob }, (Object[]) ctx.get("ps"));
		fails("24000019", () -> DataContextUtil.insertObject("ps", ann, 0, true));
		// Index 4 lies past the end of the three-element array.
		fails("24000050", () -> DataContextUtil.insertObject("ps", ann, 4, false));
		ctx.set("list", new ArrayList<Object>(Arrays.asList(ann)));
		DataContextUtil.insertObject("list", bob, 0, true);
		// r:new does not exist yet, and inserting creates it with bob as its single element.
		DataContextUtil.insertObject("r:new", bob, 0, true);
		assertEquals(Arrays.asList(bob, ann), ctx.get("list"));
		assertSame(bob, m.getRequestCtx().get("new[1]"));
		ctx.set("one", ann);
		// A single object is not a list or array to insert into.
		fails("24000008", () -> DataContextUtil.insertObject("one", bob, 0, false));
	}

	@Test
	public void removeAndSetByProperty() {
		ctx.set("ps", new DataObject[] { person("Ann", 30), null, person("Bob", 40), person("Cy", 50) });
		// A string and a long both match int ages, so Bob (40) and Cy (50) are removed; the null
		// entry goes too, leaving only Ann.
		DataContextUtil.removeObjectByPropertyValues("ps", "age", "40", 50L);
		DataObject[] left = (DataObject[]) ctx.get("ps");
		assertEquals(1, left.length);
		assertEquals("Ann", left[0].get("name"));
		// The value is set on every element, and "31" is converted to the int property type.
		DataContextUtil.setValueByProperty("ps", "age", "31");
		assertEquals(31, left[0].get("age"));
		fails("24000008", () -> DataContextUtil.setValueByProperty("ps[1]", "age", 1));
	}

	@Test
	public void sortNumericTextNullsLast() {
		// Ascending order compares the names as numbers, so 9, 10, 100 (not text order, 10, 100,
		// 9) with null last; descending reverses it, with null first.
		ctx.set("ps", new DataObject[] { person("10", 0), person(null, 0), person("9", 0), person("100", 0) });
		DataContextUtil.sort("ps", "name", true);
		assertEquals("[9, 10, 100, null]", names());
		DataContextUtil.sort("ps", "name", false);
		assertEquals("[null, 100, 10, 9]", names());
	}

	String names() {
		return DataContextUtil.getList("ps").stream().map(p -> ((DataObject) p).get("name")).toList().toString();
	}
}
