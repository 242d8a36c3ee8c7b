/*
 * Tests criteria translation and queries by template and by criteria entity, along with counts,
 * ordering, paging, distinct selection and grouping. The fixture is four orders with ids 1041 to
 * 1044, customers ann, bob, ann and cy, amounts 10 to 40 and statuses NEW, PAID, PAID and SHIPPED.
 * It also holds one Remark with id 1041 that refers to order 1043. clean reuses DatabaseUtilTest's
 * cleanup. The static range and ids helpers are shared with DatabasePagingTest.
 */
package com.allavan.foundation.database;

import static com.allavan.foundation.database.DatabaseUtilTest.ORDER;
import static com.allavan.foundation.database.DatabaseUtilTest.assertCode;
import static com.allavan.foundation.database.DatabaseUtilTest.child;
import static com.allavan.foundation.database.DatabaseUtilTest.order;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.allavan.das.entity.DASManager;
import com.allavan.das.entity.IDASCriteria;
import com.allavan.das.entity.IDASSession;
import com.allavan.foundation.data.DataObjectUtil;

import commonj.sdo.DataObject;

public class DatabaseQueryTest {

	@Before
	public void insert() {
		DataObject[] orders = { order(1041, "ann", "10"), order(1042, "bob", "20"), order(1043, "ann", "30"), order(1044, "cy", "40") };
		String[] status = { "NEW", "PAID", "PAID", "SHIPPED" };
		for (int i = 0; i < 4; i++) {
			orders[i].set("status", status[i]);
			// The day is built from the index, so i running from 0 to 3 gives days 1 to 4. The
			// single-digit format only works for at most nine orders.
			orders[i].set("created", java.sql.Date.valueOf("2024-01-0" + (i + 1)));
		}
		DatabaseUtil.insertEntityBatch("default", orders);
		// The remark refers to orders[2], the order with id 1043, which the batch above has
		// already stored.
		DatabaseUtil.insertEntity("default", child("Remark", 1041, orders[2]));
	}

	@After
	public void clean() {
		// This deletes every Remark, OrderItem and Order whose key lies between 1000 and 1999.
		new DatabaseUtilTest().clean();
	}

	/**
	 * Builds an Order criteria entity with a between expression on orderId from 1040 to 1049,
	 * which matches all four fixture orders.
	 */
	static DataObject range() {
		return DatabaseUtilTest.criteria("Order", "_op", "between", "orderId", "", "_min", "1040", "_max", "1049");
	}

	/**
	 * Collects each row's orderId in array order and renders the list, for example "[1042, 1043]".
	 * Assertions on this string therefore check the order of the rows as well as which rows are
	 * present.
	 */
	static String ids(DataObject[] rows) {
		List<Object> ids = new ArrayList<Object>();
		for (DataObject row : rows) {
			ids.add(row.get("orderId"));
		}
		return ids.toString();
	}

	@Test
	public void translate() {
		DataObject template = DataObjectUtil.createDataObject(ORDER);
		template.set("customer", "ann");
		// Only the template's set property, customer, becomes a condition, so the query matches
		// 1041 and 1043.
		DataObject criteria = CriteriaUtil.translateTemplate2CriteriaEntity(template);
		assertEquals("[1041, 1043]", ids(DatabaseUtil.queryEntitiesByCriteriaEntity("default", criteria)));
		// The same template is turned into an IDASCriteria and run directly on a DAS session
		// opened over a raw connection.
		IDASCriteria c = CriteriaUtil.translateTemplate2Criteria("default", template);
		Connection conn = DatabaseUtil.getConnection("default");
		IDASSession session = DASManager.createDasSession(conn);
		assertEquals(2, session.query(c).size());
		c = CriteriaUtil.translateCriteriaEntity2Criteria("default", range());
		assertEquals(4, session.count(c));
		// The session and the connection opened above are released together here.
		DatabaseUtil.closeConnection(session, conn);
		// Translating an expression on the property named nothing fails with code 24000026.
		assertCode("24000026", () -> CriteriaUtil.translateCriteriaEntity2Criteria("default", DatabaseUtilTest.criteria("Order", "nothing", "1")));

		// a set reference matches the referenced key
		DataObject remark = DataObjectUtil.createDataObject("com.allavan.example.Remark");
		// Only the referenced order's key is compared. The customer and amount differ from the
		// stored row 1043, yet the one remark still matches.
		remark.set("order", order(1043, null, "0"));
		assertEquals(1, DatabaseUtil.countByTemplate("default", remark));
		remark.set("order", order(1042, null, "0"));
		// Order 1042 has no remark, so nothing matches.
		assertEquals(0, DatabaseUtil.queryEntitiesByTemplate("default", remark).length);
	}

	@Test
	public void queryAndCount() {
		DataObject template = DataObjectUtil.createDataObject(ORDER);
		template.set("status", "PAID");
		assertEquals("[1042, 1043]", ids(DatabaseUtil.queryEntitiesByTemplate("default", template)));
		// The two int arguments act as offset 1 and at most 5 rows, so 1042 is skipped and only
		// 1043 remains.
		assertEquals("[1043]", ids(DatabaseUtil.queryEntitiesByTemplate("default", template, 1, 5)));
		assertEquals(2, DatabaseUtil.countByTemplate("default", template));

		DataObject criteria = range();
		// The _orderby child sorts by amount in descending order: 40, 30, 20, 10 gives 1044, 1043,
		// 1042, 1041. Offset 1 with length 2 then gives 1043 and 1042.
		DataObject orderby = criteria.createDataObject("_orderby");
		orderby.set("_property", "amount");
		orderby.set("_sort", "desc");
		assertEquals("[1043, 1042]", ids(DatabaseUtil.queryEntitiesByCriteriaEntity("default", criteria, 1, 2)));
		// _firstResult and _maxResults set on the criteria do the same paging. Offset 2 in the
		// descending order is 1042.
		criteria.setInt("_firstResult", 2);
		criteria.setInt("_maxResults", 1);
		assertEquals("[1042]", ids(DatabaseUtil.queryEntitiesByCriteriaEntity("default", criteria)));
		// The count ignores both the paging and the ordering, so it is 4.
		assertEquals(4, DatabaseUtil.count("default", criteria));

		criteria = range();
		CriteriaUtil.setSelectField("select", criteria, "customer");
		criteria.setBoolean("_distinct", true);
		// Selecting only customer with _distinct counts the distinct customers ann, bob and cy,
		// which gives 3.
		assertEquals(3, DatabaseUtil.count("default", criteria));
		DataObject row = DatabaseUtil.queryEntitiesByCriteriaEntity("default", criteria, 0, 1)[0];
		// A row from a field selection is still an Order entity, but orderId is null because it
		// was not selected.
		assertEquals(ORDER + " null", DataObjectUtil.getEntityName(row) + " " + row.get("orderId"));

		criteria = range();
		CriteriaUtil.setSelectField("sum", criteria, "amount");
		// Grouping by customer with a sum over amount, restricted to ann, adds 10 and 30. The
		// result appears under the property sum_amount at the column's two-decimal scale.
		criteria.getList("_groupby").add("customer");
		CriteriaUtil.appendExpr(criteria, null, "customer", "ann");
		row = DatabaseUtil.queryEntitiesByCriteriaEntity("default", criteria)[0];
		assertEquals("ann 40.00", row.get("customer") + " " + row.get("sum_amount"));
	}
}
