/*
 * Tests DatabaseExt's named SQL calls for execute, batch execute, result-counting execute, query,
 * count and paged query. They run on the statements example.insertOrder, queryOrders, updateStatus
 * and deleteByCustomer. Parameters are given as Maps, as data objects or as a single plain value.
 * Every row uses customer ns-a, and deleteRows removes those rows after each test.
 */
package com.allavan.foundation.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

public class NamedSqlTest {

	/**
	 * A filter for all of ns-a's orders. Its status is null, and the counts below show that a null
	 * status does not narrow the match.
	 */
	private static final Map<String, Object> BY_CUSTOMER = order(0, null);

	/**
	 * Builds a parameter map with a fixed customer, so every inserted row is caught by the
	 * cleanup.
	 */
	private static Map<String, Object> order(long id, String status) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", id);
		map.put("customer", "ns-a");
		map.put("status", status);
		return map;
	}

	@After
	public void deleteRows() {
		// a simple value as the parameter
		DatabaseExt.executeNamedSql("default", "example.deleteByCustomer", "ns-a");
	}

	@Test
	public void testQueryCountExecute() {
		DataObject order = DataObjectUtil.createDataObject("com.allavan.example.Order");
		order.set("orderId", 3001L);
		order.set("customer", "ns-a");
		order.set("amount", new BigDecimal("12.50"));
		// A data object serves as the parameter set. Order 3001 has no status.
		DatabaseExt.executeNamedSql("default", "example.insertOrder", order);
		// The batch returns 2, one for each parameter set.
		assertEquals(2, DatabaseExt.executeNamedSqlBatch("default", "example.insertOrder", new Object[] { order(3002, "NEW"), order(3003, "NEW") }));

		Object[] rows = DatabaseExt.queryByNamedSql("default", "example.queryOrders", BY_CUSTOMER);
		assertEquals(3, rows.length);
		// Rows come back as Maps in orderId order, with the amount as a BigDecimal.
		assertEquals(3001L, ((Map<?, ?>) rows[0]).get("orderId"));
		assertEquals(new BigDecimal("12.50"), ((Map<?, ?>) rows[0]).get("amount"));
		// The arguments 1 and 1 are offset 1 and length 1, which gives the second row, 3002.
		rows = DatabaseExt.queryByNamedSql("default", "example.queryOrders", 1, 1, BY_CUSTOMER);
		assertEquals(1, rows.length);
		assertEquals(3002L, ((Map<?, ?>) rows[0]).get("orderId"));
		assertEquals(3, DatabaseExt.countByNamedSql("default", "example.queryOrders", BY_CUSTOMER));

		// a data object's set properties are the parameters: status filters
		DataObject filter = DataObjectUtil.createDataObject("com.allavan.example.Order");
		filter.set("customer", "ns-a");
		filter.set("status", "NEW");
		// Only 3002 and 3003 have status NEW.
		assertEquals(2, DatabaseExt.countByNamedSql("default", "example.queryOrders", filter));
		// All three ns-a rows are updated to PAID, so the orderId of 0 in the map does not
		// restrict the update. The NEW count then falls to 0.
		assertEquals(3, DatabaseExt.executeNamedSqlWithResult("default", "example.updateStatus", order(0, "PAID")));
		assertEquals(0, DatabaseExt.countByNamedSql("default", "example.queryOrders", filter));

		DataObject page = DataObjectUtil.createDataObject("com.allavan.foundation.PageCond");
		page.setInt("begin", 2);
		page.setInt("length", 10);
		page.setBoolean("isCount", true);
		// Offset 2 of three rows leaves only the last one, now PAID. The count of 3 covers all
		// matches.
		rows = DatabaseExt.queryByNamedSqlWithPage("default", "example.queryOrders", page, BY_CUSTOMER);
		assertEquals(1, rows.length);
		assertEquals("PAID", ((Map<?, ?>) rows[0]).get("status"));
		assertEquals(3, page.getInt("count"));
		page.setBoolean("isCount", false);
		// With isCount false, the preset count of -1 is left untouched.
		page.setInt("count", -1);
		page.setInt("begin", 0);
		assertEquals(3, DatabaseExt.queryByNamedSqlWithPage("default", "example.queryOrders", page, BY_CUSTOMER).length);
		assertEquals(-1, page.getInt("count"));
	}

	@Test
	public void testBatchFailureAndNull() {
		try {
			// Key 3010 appears twice. The whole batch fails with 24000051, and the count below
			// shows that 3011 and the first 3010 were not kept either.
			DatabaseExt.executeNamedSqlBatch("default", "example.insertOrder", new Object[] { order(3011, "NEW"), order(3010, "NEW"), order(3010, "NEW") });
			fail();
		} catch (EOSRuntimeException e) {
			assertEquals("24000051", e.getCode());
		}
		assertEquals(0, DatabaseExt.countByNamedSql("default", "example.queryOrders", BY_CUSTOMER));
		// A null parameter array runs nothing and returns 0.
		assertEquals(0, DatabaseExt.executeNamedSqlBatch("default", "example.insertOrder", null));
	}
}
