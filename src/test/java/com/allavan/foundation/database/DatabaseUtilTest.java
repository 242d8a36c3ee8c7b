/*
 * Tests DatabaseUtil's single and batch writes, updates and deletes by template or criteria,
 * entity expansion, relation loading and LOB loading on the example Order, OrderItem and Remark
 * entities. The static helpers build fixture objects and criteria and are shared with the other
 * database tests. assertCode checks the code of an expected EOSRuntimeException. Every row the
 * tests create has a key between 1000 and 1999, and clean removes those rows after each test.
 */
package com.allavan.foundation.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;

import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

public class DatabaseUtilTest {

	static final String ORDER = "com.allavan.example.Order";

	/**
	 * The amount is parsed from a string into a BigDecimal. Callers that pass a null customer and
	 * "0" use the result only as a key holder.
	 */
	static DataObject order(long id, String customer, String amount) {
		DataObject o = DataObjectUtil.createDataObject(ORDER);
		o.set("orderId", id);
		o.set("customer", customer);
		o.set("amount", new BigDecimal(amount));
		return o;
	}

	/**
	 * A Remark gets remarkId and the reference property order. Every other entity gets itemId and
	 * an orderId value. The tests pass a data object as the parent of a Remark and a Long key as
	 * the parent of an OrderItem.
	 */
	static DataObject child(String entity, long id, Object parent) {
		DataObject c = DataObjectUtil.createDataObject("com.allavan.example." + entity);
		c.set(entity.equals("Remark") ? "remarkId" : "itemId", id);
		c.set(entity.equals("Remark") ? "order" : "orderId", parent);
		return c;
	}

	/**
	 * Creates a criteria entity for the named example entity and appends the flat expression list
	 * through appendExpr, with null as the second argument.
	 */
	static DataObject criteria(String entity, String... expr) {
		DataObject c = DataObjectUtil.createDataObject(CriteriaUtil.CRITERIA);
		c.setString("_entity", "com.allavan.example." + entity);
		CriteriaUtil.appendExpr(c, null, expr);
		return c;
	}

	/**
	 * fail() throws an AssertionError, which the catch does not take, so a call that returns
	 * normally fails the test. Any other exception type also propagates.
	 */
	static void assertCode(String code, Runnable call) {
		try {
			call.run();
			fail();
		} catch (EOSRuntimeException e) {
			assertEquals(code, e.getCode());
		}
	}

	@After
	public void clean() {
		// Passes null as the data source name. Remarks and items are removed before orders so that
		// no child row is left pointing at a deleted order.
		DatabaseUtil.deleteByCriteriaEntity(null, criteria("Remark", "_op", "between", "order", "", "_min", "1000", "_max", "1999"));
		DatabaseUtil.deleteByCriteriaEntity(null, criteria("OrderItem", "_op", "between", "orderId", "", "_min", "1000", "_max", "1999"));
		DatabaseUtil.deleteByCriteriaEntity(null, criteria("Order", "_op", "between", "orderId", "", "_min", "1000", "_max", "1999"));
	}

	/**
	 * Loads the stored row with the same key into o and returns the number of matches: 1 if found,
	 * 0 if not.
	 */
	static int expand(DataObject o) {
		return DatabaseUtil.expandEntity("default", o);
	}

	@Test
	public void insertUpdateSaveDelete() {
		DatabaseUtil.insertEntity("default", order(1001, "ann", "10"));
		DataObject update = DataObjectUtil.createDataObject(ORDER);
		// The update object sets only the key and the amount. The expansion that follows shows
		// customer ann unchanged, so properties that are not set keep their stored values.
		update.set("orderId", 1001L);
		update.set("amount", new BigDecimal("12.50"));
		DatabaseUtil.updateEntity("default", update);
		DataObject o = order(1001, null, "0");
		assertEquals(1, expand(o));
		assertEquals("ann 12.50", o.get("customer") + " " + o.get("amount"));

		DatabaseUtil.insertEntityBatch("default", new DataObject[] { order(1002, "bob", "1"), order(1003, "cy", "2") });
		DatabaseUtil.updateEntityBatch("default", new DataObject[] { order(1002, "bob2", "1"), order(1003, "cy2", "2") });
		// saveEntity inserts 1004 because its key is new. saveEntities then updates 1004 and
		// inserts 1005.
		DatabaseUtil.saveEntity("default", order(1004, "dan", "3"));
		DatabaseUtil.saveEntities("default", new DataObject[] { order(1004, "dan2", "3"), order(1005, "eve", "4") });
		o = order(1004, null, "0");
		expand(o);
		assertEquals("dan2", o.get("customer"));
		DatabaseUtil.deleteEntity("default", order(1001, null, "0"));
		DatabaseUtil.deleteEntityBatch("default", new DataObject[] { order(1002, null, "0"), order(1005, null, "0") });
		// Of 1001 to 1005, the deletes remove 1001, 1002 and 1005, which leaves 1003 and 1004.
		assertEquals(2, DatabaseUtil.count("default", criteria("Order", "_op", "between", "orderId", "", "_min", "1000", "_max", "1999")));

		// a duplicate key rolls back the whole batch
		assertCode("24000041", () -> DatabaseUtil.insertEntityBatch("default", new DataObject[] { order(1006, "f", "1"), order(1003, "g", "1") }));
		// Order 1006 was first in the failed batch but is absent, so nothing from that batch was
		// kept.
		assertEquals(0, expand(order(1006, null, "0")));
		// Updating a key that is not stored throws 24000042 instead of reporting zero rows.
		assertCode("24000042", () -> DatabaseUtil.updateEntity("default", order(1007, "h", "1")));
	}

	@Test
	public void updateAndDeleteByTemplateAndCriteria() {
		DatabaseUtil.insertEntityBatch("default", new DataObject[] { order(1011, "ann", "1"), order(1012, "ann", "2"), order(1013, "bob", "3") });
		DataObject template = DataObjectUtil.createDataObject(ORDER);
		template.set("customer", "ann");
		DataObject value = DataObjectUtil.createDataObject(ORDER);
		value.set("status", "PAID");
		assertEquals(2, DatabaseUtil.updateEntityByTemplate("default", value, template));
		value.set("status", "NEW");
		// An amount greater than 2.5 matches only 1013, whose amount is 3.
		assertEquals(1, DatabaseUtil.updateEntityByCriteriaEntity("default", value, criteria("Order", "_op", ">", "amount", "2.5")));
		template.set("status", "PAID");
		// The template now matches ann's two PAID orders. The next delete removes 1013, the one
		// order set to NEW.
		assertEquals(2, DatabaseUtil.deleteByTemplate("default", template));
		assertEquals(1, DatabaseUtil.deleteByCriteriaEntity("default", criteria("Order", "status", "NEW")));
	}

	@Test
	public void deleteByTemplateIsAllOrNothing() {
		// The batch stores item 1053, which refers to order 1053. The delete by template throws,
		// and both Zed orders remain, even 1052, which has no item. The delete therefore keeps
		// none of its row deletions.
		DatabaseUtil.insertEntityBatch("default", new DataObject[] { order(1052, "Zed", "1"), order(1053, "Zed", "2"), child("OrderItem", 1053, 1053L) });
		DataObject template = DataObjectUtil.createDataObject(ORDER);
		template.set("customer", "Zed");
		assertThrows(RuntimeException.class, () -> DatabaseUtil.deleteByTemplate("default", template));
		assertEquals(2, DatabaseUtil.count("default", criteria("Order", "customer", "Zed")));
	}

	@Test
	public void expandEntities() {
		DatabaseUtil.insertEntityBatch("default", new DataObject[] { order(1021, "ann", "1"), order(1022, "ann", "2") });
		DataObject o = DataObjectUtil.createDataObject(ORDER);
		DataObject template = DataObjectUtil.createDataObject(ORDER);
		template.set("amount", new BigDecimal("2"));
		// Only 1022 has amount 2, so its values are copied into o and 1 is returned.
		assertEquals(1, DatabaseUtil.expandEntityByTemplate("default", template, o));
		assertEquals(1022L, o.get("orderId"));
		template.set("customer", "nobody");
		assertEquals(0, DatabaseUtil.expandEntityByTemplate("default", template, o));
		template.unset("amount");
		template.set("customer", "ann");
		// No match returns 0, and two matches, both of ann's orders, return -1.
		assertEquals(-1, DatabaseUtil.expandEntityByTemplate("default", template, o));
		// Expanding into a Remark with an Order template fails with 24000052, and so do Remark
		// criteria with an Order target below.
		assertCode("24000052", () -> DatabaseUtil.expandEntityByTemplate("default", template, child("Remark", 1, null)));

		assertEquals(1, DatabaseUtil.expandEntityByCriteriaEntity("default", criteria("Order", "orderId", "1021"), o));
		// The amount is read back at the column's scale, so "1" comes back as 1.00.
		assertEquals(new BigDecimal("1.00"), o.get("amount"));
		assertEquals(0, DatabaseUtil.expandEntityByCriteriaEntity("default", criteria("Order", "orderId", "1"), o));
		assertEquals(-1, DatabaseUtil.expandEntityByCriteriaEntity("default", criteria("Order", "customer", "ann"), o));
		assertCode("24000052", () -> DatabaseUtil.expandEntityByCriteriaEntity("default", criteria("Remark"), o));

		DataObject locked = order(1022, null, "0");
		// expandWithLock fills the object by key, like expandEntity.
		DatabaseUtil.expandEntityWithLock("default", locked);
		assertEquals("ann", locked.get("customer"));
		assertEquals(0, expand(order(1099, null, "0")));
	}

	@Test
	public void expandSelectedFieldsOnly() {
		DatabaseUtil.insertEntity("default", order(1041, "ann", "1"));
		DataObject c = criteria("Order", "orderId", "1041");
		// Selecting only customer means the expansion writes just that field. The key and the
		// unsaved note on the target keep their values, even though the stored note is null.
		CriteriaUtil.setSelectField("_field", c, "customer");
		DataObject o = DataObjectUtil.createDataObject(ORDER);
		o.set("orderId", 1041L);
		o.set("note", "kept");
		assertEquals(1, DatabaseUtil.expandEntityByCriteriaEntity("default", c, o));
		assertEquals("ann 1041 kept", o.get("customer") + " " + o.get("orderId") + " " + o.get("note"));
	}

	@Test
	public void relationsAndLob() {
		DataObject o = order(1031, "ann", "1");
		o.set("note", "a long note");
		DatabaseUtil.insertEntity("default", o);
		// Both items refer to 1031 by key, and the remark refers to the order object o.
		DatabaseUtil.insertEntityBatch("default", new DataObject[] { child("OrderItem", 1031, 1031L), child("OrderItem", 1032, 1031L),
				child("Remark", 1031, o) });
		DataObject[] items = DatabaseUtil.getRelationEntities("default", order(1031, null, "0"), "items");
		assertEquals(2, items.length);
		// The second item of the items relation is 1032.
		assertEquals(1032L, items[1].get("itemId"));
		DataObject remark = child("Remark", 1031, null);
		assertEquals("ann", DatabaseUtil.getRelationEntity("default", remark, "order").get("customer"));
		// Asking for the to-one order relation as a list returns a one-element array.
		assertEquals(1, DatabaseUtil.getRelationEntities("default", remark, "order").length);
		// customer is a plain property, not a relation, so the call fails with 24000048.
		assertCode("24000048", () -> DatabaseUtil.getRelationEntities("default", order(1031, null, "0"), "customer"));
		DataObject[] orders = { order(1031, null, "0") };
		DatabaseUtil.expandEntitiesRelation("default", orders, "remarks");
		// The SDO path index is one-based, so remarks[1] is the first loaded remark.
		assertEquals(1031L, orders[0].getDataObject("remarks[1]").get("remarkId"));

		o = order(1031, null, "0");
		// A new object does not carry the LOB. expandLobProperty loads just that property from the
		// stored row.
		assertNull(o.get("note"));
		DatabaseUtil.expandLobProperty("default", o, "note");
		assertEquals("a long note", o.get("note"));
	}
}
