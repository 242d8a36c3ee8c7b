/*
 * Runs DatabaseExt against the default data source, an H2 in-memory database that a plain JDBC
 * connection can also reach. Each test uses order ids from 2000 to 2999, and rows in that range
 * are deleted from all three tables after every test. Small helpers build entities from name/value
 * pairs and read query results back as comma-joined text, so the tests can compare whole tables
 * with one string.
 */
package com.allavan.foundation.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.common.transaction.TransactionManagerFactory;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

public class DatabaseExtMetadataTest {
	private static final String DS = "default";
	private static final String H2 = "jdbc:h2:mem:example";

	/**
	 * props are name/value pairs after the key; an odd count would fail on the missing value.
	 */
	private static DataObject create(String type, String key, Object id, Object... props) {
		DataObject o = DataObjectUtil.createDataObject("com.allavan.example." + type);
		o.set(key, id);
		for (int i = 0; i < props.length; i += 2) {
			o.set((String) props[i], props[i + 1]);
		}
		return o;
	}

	private static DataObject order(Long id) {
		return create("Order", "orderId", id, "customer", "c", "status", "NEW");
	}

	/**
	 * Only the first column is read, joined with commas, and an empty string means no rows.
	 */
	private static String sql(String query) {
		Connection conn = DatabaseUtil.getConnection(DS);
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getString(1));
			}
			return sb.toString();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			// The null is cast to pick the closeConnection overload that takes an entity session.
			DatabaseUtil.closeConnection((com.allavan.das.entity.IDASSession) null, conn);
		}
	}

	private static String children(long orderId) {
		// The item rows and the remark rows of one order are joined with |, so "|" alone means
		// neither has any.
		return sql("select ITEM_ID || ':' || PRODUCT from T_ORDER_ITEM where ORDER_ID = " + orderId + " order by 1") + "|"
				+ sql("select REMARK_ID || ':' || CONTENT from T_REMARK where ORDER_ID = " + orderId + " order by 1");
	}

	/**
	 * Returns the cause, so a test can also check the code of the error wrapped inside.
	 */
	private static Throwable fails(String code, Runnable call) {
		try {
			call.run();
		} catch (EOSRuntimeException e) {
			assertEquals(code, e.getCode());
			return e.getCause();
		}
		// Reaching this point means nothing was thrown; the return only satisfies the compiler.
		fail();
		return null;
	}

	@After
	public void clean() {
		Connection conn = DatabaseUtil.getConnection(DS);
		try (Statement st = conn.createStatement()) {
			// Item and remark rows are deleted before the order rows they belong to.
			for (String t : new String[] { "T_ORDER_ITEM", "T_REMARK", "T_ORDER" }) {
				st.executeUpdate("delete from " + t + " where ORDER_ID between 2000 and 2999");
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			DatabaseUtil.closeConnection((com.allavan.das.entity.IDASSession) null, conn);
		}
	}

	@Test
	public void lockEntity() throws Exception {
		DatabaseUtil.insertEntity(DS, order(2001L));
		ITransactionManager tx = TransactionManagerFactory.getTransactionManager();
		// The lock is taken inside a transaction that is still open, so it is held until the
		// commit.
		tx.begin();
		DatabaseExt.lockEntity(DS, order(2001L));
		// the row stays locked until the outer transaction ends
		try (Connection other = DriverManager.getConnection(H2, "sa", ""); Statement st = other.createStatement()) {
			// H2's lock timeout is in milliseconds, so the update on the second connection gives
			// up after 100 ms with a timeout instead of waiting.
			st.execute("set lock_timeout 100");
			st.executeUpdate("update T_ORDER set CUSTOMER = 'x' where ORDER_ID = 2001");
			fail();
		} catch (SQLTimeoutException expected) {
		} finally {
			// The commit sits in finally, so the lock is released even if the expected timeout
			// does not come.
			tx.commit();
		}
		// The customer is still c, so the blocked update never took effect.
		assertEquals("c", sql("select CUSTOMER from T_ORDER where ORDER_ID = 2001"));
		fails("24000030", () -> DatabaseExt.lockEntity(DS, order(null)));
	}

	@Test
	public void getPrimaryKey() throws Exception {
		// The sequence is set to 2100 and the next value drawn is 2101.
		DatabaseExt.setSequenceValue("OrderItem.itemId", 2100);
		DataObject item = create("OrderItem", "itemId", null);
		DatabaseExt.getPrimaryKey(item);
		assertEquals(2101L, item.get("itemId"));
		// A key that is already set is kept, and no sequence value is drawn, so the next one is
		// still 2102.
		item.set("itemId", 2500L);
		DatabaseExt.getPrimaryKey(item);
		assertEquals(2500L, item.get("itemId"));
		assertEquals(2102L, DatabaseExt.getNextSequence("OrderItem.itemId"));
	}

	@Test
	public void cascade() throws Exception {
		DatabaseExt.setSequenceValue("Order.orderId", 2009);
		DatabaseExt.setSequenceValue("OrderItem.itemId", 2200);
		DatabaseExt.setSequenceValue("Remark.remarkId", 2200);
		DataObject order = order(null);
		DataObject a = create("OrderItem", "itemId", null, "product", "a");
		order.setList("items", Arrays.asList(a, create("OrderItem", "itemId", null, "product", "b")));
		DataObject r = create("Remark", "remarkId", null, "content", "r");
		order.setList("remarks", Arrays.asList(r, create("Remark", "remarkId", 2250L, "content", "s")));
		DatabaseExt.insertEntityCascade(DS, order);
		assertEquals(2010L, order.get("orderId"));
		// Each child gets the parent's new key, and each remark gets a reference to the order
		// itself.
		assertEquals(2010L, a.get("orderId"));
		assertEquals(order, r.get("order"));
		// Missing keys come from the sequences (2201, 2202), while the remark that brought 2250
		// keeps it.
		assertEquals("2201:a,2202:b|2201:r,2250:s", children(2010));

		// update: item b is dropped, a changes, c is new, a null is left out; the remarks list is emptied
		a.set("product", "a2");
		order.setList("items", Arrays.asList(a, null, create("OrderItem", "itemId", null, "product", "c")));
		order.setList("remarks", Arrays.asList());
		order.set("customer", "d");
		DatabaseExt.updateEntityCascade(DS, order);
		// b (2202) is deleted, a is updated and c takes 2203; the null entry is skipped, and the
		// emptied remarks list deletes both remarks.
		assertEquals("2201:a2,2203:c|", children(2010));
		assertEquals("d", sql("select CUSTOMER from T_ORDER where ORDER_ID = 2010"));

		// named properties: only the remarks are cascaded, the items stay as they are
		order.setList("items", Arrays.asList());
		order.setList("remarks", Arrays.asList(create("Remark", "remarkId", 2260L, "content", "t")));
		// Naming remarks cascades only that list, so the empty items list is ignored and the items
		// stay.
		DatabaseExt.updateEntityCascade(DS, order, "remarks");
		assertEquals("2201:a2,2203:c|2260:t", children(2010));

		// a failure inside the cascade leaves the database as it was
		order.setList("items", Arrays.asList(create("OrderItem", "itemId", null, "product", new String(new char[100]).replace('\0', 'x'))));
		fails("24000036", () -> DatabaseExt.updateEntityCascade(DS, order));
		assertEquals("2201:a2,2203:c|2260:t", children(2010));
		DataObject dup = order(2011L);
		dup.setList("items", Arrays.asList(create("OrderItem", "itemId", 2300L), create("OrderItem", "itemId", 2300L)));
		// Two items share the key 2300, and the insert is expected to fail without leaving the
		// order row or any child row behind.
		fails("24000032", () -> DatabaseExt.insertEntityCascade(DS, dup));
		assertEquals("", sql("select ORDER_ID from T_ORDER where ORDER_ID = 2011") + children(2011).replace("|", ""));

		DataObject noKey = order(null);
		// Deleting with no key fails with 24000035, whose cause carries 24000033.
		assertEquals("24000033", ((EOSRuntimeException) fails("24000035", () -> DatabaseExt.deleteEntityCascade(DS, noKey))).getCode());
		// An order holding only its key is enough to delete its items and remarks along with it.
		DatabaseExt.deleteEntityCascade(DS, order(2010L));
		assertEquals("", sql("select ORDER_ID from T_ORDER where ORDER_ID = 2010") + children(2010).replace("|", ""));
	}

	@Test
	public void fillCodeDesc() {
		String code = "com.allavan.example.StatusCode";
		DataObject one = order(2020L);
		// The StatusCode row whose code equals the status is looked up, and its label is written
		// into customer (NEW becomes New).
		DatabaseExt.fillCodeDesc(DS, new DataObject[] { one }, "status", code, "code", "label", "customer");
		assertEquals("New", one.get("customer"));

		DataObject[] orders = { order(2021L), order(2022L), order(2023L), order(2024L) };
		orders[1].set("status", "PAID");
		orders[2].set("status", "XX");
		orders[3].set("status", null);
		// Source fields and target fields pair up in order: the label goes into customer and the
		// code into note. The unmatched XX is written as its own value. The null status leaves the
		// order unchanged, so customer stays c and note null.
		DatabaseExt.getCodeDescInEntity(DS, orders, "status", code, "code", "label,code", "customer,note");
		assertEquals("New,Paid,XX,c", orders[0].get("customer") + "," + orders[1].get("customer") + "," + orders[2].get("customer") + "," + orders[3].get("customer"));
		assertEquals("PAID", orders[1].get("note"));
		assertNull(orders[3].get("note"));
		// Two source fields with only one target field do not pair up.
		fails("24000039", () -> DatabaseExt.fillCodeDesc(DS, orders, "status", code, "code", "label,code", "customer"));
	}

	@Test
	public void generateWhereSql() {
		DataObject criteria = DataObjectUtil.createDataObject(CriteriaUtil.CRITERIA);
		criteria.setString("_entity", "com.allavan.example.Order");
		// A criteria with no expressions gives an empty string, not a bare where.
		assertEquals("", DatabaseExt.generateWhereSql(DS, criteria));
		CriteriaUtil.appendExpr(criteria, null, "customer", "O'Neil?");
		CriteriaUtil.appendExpr(criteria, null, "_op", "in", "orderId", "2030,2031");
		String where = DatabaseExt.generateWhereSql(DS, criteria);
		// The single quote is doubled, ? stays in the literal, and the in list becomes a bracketed
		// list.
		assertEquals(" where T_ORDER.CUSTOMER='O''Neil?' and T_ORDER.ORDER_ID in (2030, 2031)", where);
		DatabaseUtil.insertEntity(DS, create("Order", "orderId", 2031L, "customer", "O'Neil?"));
		// The generated clause is run in a real query to show that H2 accepts it and matches the
		// row.
		assertEquals("2031", sql("select ORDER_ID from T_ORDER" + where));
	}

	@Test
	public void getTableName() {
		assertEquals("T_ORDER_ITEM", DatabaseExt.getTableName(DS, "com.allavan.example.OrderItem"));
		// An entity name with no table mapping fails with a code.
		fails("24000053", () -> DatabaseExt.getTableName(DS, "com.allavan.example.Nothing"));
	}
}
