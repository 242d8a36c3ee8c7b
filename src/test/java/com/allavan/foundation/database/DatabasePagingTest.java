/*
 * Tests paged queries through DatabaseExt and the transaction begun for an upgrade lock. The rows
 * are the four orders 1041 to 1044 that a DatabaseQueryTest instance inserts before each test and
 * deletes after it. A page is described either by a PageCond data object built by pageCond or by a
 * Pagination object. The expected ids show that begin is a zero-based offset and length is the
 * page size. The count is filled only when isCount is true.
 */
package com.allavan.foundation.database;

import static com.allavan.foundation.database.DatabaseQueryTest.ids;
import static com.allavan.foundation.database.DatabaseQueryTest.range;
import static com.allavan.foundation.database.DatabaseUtilTest.ORDER;
import static com.allavan.foundation.database.DatabaseUtilTest.assertCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.allavan.common.transaction.ITransactionManager;
import com.allavan.foundation.data.DataObjectUtil;

import commonj.sdo.DataObject;

public class DatabasePagingTest {

	/**
	 * Delegating to a DatabaseQueryTest instance gives this class the same fixture rows and the
	 * same cleanup as the query tests.
	 */
	private final DatabaseQueryTest rows = new DatabaseQueryTest();

	@Before
	public void insert() {
		rows.insert();
	}

	@After
	public void clean() {
		rows.clean();
	}

	/**
	 * The returned PageCond asks for length rows starting at offset begin. When isCount is true,
	 * the query is expected to store the total number of matches in the count property.
	 */
	static DataObject pageCond(int begin, int length, boolean isCount) {
		DataObject pageCond = DataObjectUtil.createDataObject("com.allavan.foundation.PageCond");
		pageCond.setInt("begin", begin);
		pageCond.setInt("length", length);
		pageCond.setBoolean("isCount", isCount);
		return pageCond;
	}

	@Test
	public void pagedQueries() {
		DataObject pageCond = pageCond(1, 2, true);
		// Offset 1 over the four orders in range skips 1041, and length 2 keeps 1042 and 1043. The
		// count is 4 because it covers every match, not just the page.
		assertEquals("[1042, 1043]", ids(DatabaseExt.commonQueryWithPage("default", range(), pageCond)));
		assertEquals(4, pageCond.getInt("count"));
		DataObject template = DataObjectUtil.createDataObject(ORDER);
		template.set("customer", "ann");
		pageCond = pageCond(0, 1, false);
		assertEquals("[1041]", ids(DatabaseExt.queryEntitiesByTemplateWithPage("default", template, pageCond)));
		// With isCount false the count property is never written, so it reads 0.
		assertEquals(0, pageCond.getInt("count"));
		pageCond = pageCond(3, 10, true);
		// Offset 3 leaves only 1044. A length that runs past the last row shortens the page and
		// does not fail.
		assertEquals("[1044]", ids(DatabaseExt.queryEntitiesByCriteriaEntityWithPage("default", range(), pageCond)));
		assertEquals(4, pageCond.getInt("count"));

		Pagination pagination = new Pagination(0, 3, true);
		// Pagination works the same way, and its count of 2 covers only ann's two orders.
		assertEquals("[1041, 1043]", ids(DatabaseExt.commonQueryWithPage("default", template, pagination)));
		assertEquals(2, pagination.getCount());

		// A page argument that is neither a PageCond nor a Pagination fails with code 24000029.
		// Both a String and an Order data object are rejected.
		assertCode("24000029", () -> DatabaseExt.commonQueryWithPage("default", template, "page"));
		assertCode("24000029", () -> DatabaseExt.commonQueryWithPage("default", template, template));
	}

	@Test
	public void lockUpgrade() throws Exception {
		DataObject criteria = range();
		// Criteria without _lock begin no transaction, so null is returned.
		assertNull(DatabaseUtil.beginTxIfNecessary(criteria));
		criteria.setString("_lock", "UPGRADE");
		// With _lock set to UPGRADE a transaction is begun, and the returned manager has to be
		// committed for the connection to close.
		ITransactionManager tx = DatabaseUtil.beginTxIfNecessary(criteria);
		// the transaction's connection outlives close() until commit
		Connection conn = DatabaseUtil.getConnection("default");
		conn.close();
		// The connection must also still be in manual-commit mode while the transaction is open.
		assertFalse(conn.isClosed() || conn.getAutoCommit());
		tx.commit();
		assertTrue(conn.isClosed());
		// After the commit, the same locked criteria still return all four orders.
		assertEquals(4, DatabaseUtil.queryEntitiesByCriteriaEntity("default", criteria).length);
	}
}
