// Stand-in for the host's sequences: a name/value table (T_SEQUENCE) in the default data source; the value kept
// is the last one handed out, so the next is one more (a name not yet there starts at 1).
package com.allavan.das.entity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.allavan.common.connection.ConnectionHelper;

public class SequenceGenerator {

	public static synchronized long getNextSequence(String name) {
		try (Connection conn = ConnectionHelper.getCurrentContributionConnection("default")) {
			if (execute(conn, "UPDATE T_SEQUENCE SET SEQ_VALUE = SEQ_VALUE + 1 WHERE SEQ_NAME = ?", name, null) == 0) {
				execute(conn, "INSERT INTO T_SEQUENCE (SEQ_NAME, SEQ_VALUE) VALUES (?, ?)", name, 1L);
			}
			try (PreparedStatement ps = conn.prepareStatement("SELECT SEQ_VALUE FROM T_SEQUENCE WHERE SEQ_NAME = ?")) {
				ps.setString(1, name);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					return rs.getLong(1);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public static synchronized void setValue(String name, long value) {
		try (Connection conn = ConnectionHelper.getCurrentContributionConnection("default")) {
			if (execute(conn, "UPDATE T_SEQUENCE SET SEQ_VALUE = ? WHERE SEQ_NAME = ?", value, name) == 0) {
				execute(conn, "INSERT INTO T_SEQUENCE (SEQ_VALUE, SEQ_NAME) VALUES (?, ?)", value, name);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static int execute(Connection conn, String sql, Object first, Object second) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setObject(1, first);
			if (second != null) {
				ps.setObject(2, second);
			}
			return ps.executeUpdate();
		}
	}
}
