/*
 * Builds and edits query criteria held as SDO DataObjects and turns them into IDASCriteria for a
 * data source. Filter conditions live as lists of expression objects under a path ending in
 * "_expr", which convertExprPath derives. Selected fields live in a child object under "_select",
 * with one string list per kind chosen by convertSelectPath. The append, set and remove methods
 * change these structures on the criteria passed in, and the two methods that produce IDASCriteria
 * open a connection and DAS session per call and close them in finally whether conversion succeeds
 * or fails.
 */
package com.allavan.foundation.database;

import com.allavan.das.entity.DASManager;
import com.allavan.das.entity.IDASCriteria;
import com.allavan.das.entity.IDASSession;
import com.allavan.foundation.common.utils.StringUtil;
import com.allavan.foundation.data.DataObjectUtil;
import com.allavan.system.annotation.Bizlet;
import com.allavan.system.annotation.BizletParam;
import com.allavan.system.annotation.ParamType;
import com.allavan.system.exception.EOSRuntimeException;

import commonj.sdo.DataObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

@Bizlet("Criteria operating tools")
public class CriteriaUtil {

	/**
	 * Full type names passed to DataObjectUtil.createDataObject; CRITERIA_EXPR is also the type
	 * that the first element of an existing expression list is checked against.
	 */
	public static final String CRITERIA = "com.primeton.das.criteria.criteriaType";

	public static final String CRITERIA_EXPR = "com.primeton.das.criteria.exprType";

	public static final String CRITERIA_LOGIC = "com.primeton.das.criteria.logicType";

	public static final String CRITERIA_SELECT = "com.primeton.das.criteria.selectType";

	/**
	 * Property names inside the select child, one list of field names per kind; convertSelectPath
	 * maps a kind name onto one of these.
	 */
	public static final String SELECT_FIELD = "_field";

	public static final String SELECT_COUNT = "_count";

	public static final String SELECT_AVG = "_avg";

	public static final String SELECT_SUM = "_sum";

	public static final String SELECT_MIN = "_min";

	public static final String SELECT_MAX = "_max";

	/**
	 * Name of the child object on the criteria that holds the select lists.
	 */
	private static final String SELECT = "_select";

	/**
	 * exprValue is read as name/value pairs, each pair set on one new expression object. Example:
	 * ("a","1","b","2") sets a to 1 and b to 2. An odd count throws 24000027 listing the values
	 * once the unpaired last name is reached, before anything is added to criteria; no values
	 * means nothing happens.
	 */
	@Bizlet(value = "Add a query condition to a criteria entity", params = { @BizletParam(index = 1, type = ParamType.CONSTANT) })
	public static void appendExpr(DataObject criteria, String path, String... exprValue) {
		if (exprValue == null || exprValue.length == 0) {
			return;
		}
		String property = convertExprPath(path);
		DataObject expr = DataObjectUtil.createDataObject(CRITERIA_EXPR);
		for (int i = 0; i < exprValue.length;) {
			if (exprValue.length == (i + 1)) {
				throw new EOSRuntimeException("24000027", new String[] { StringUtil.collectionToString(exprValue, ",") });
			}
			expr.set(exprValue[i], exprValue[i + 1]);
			i += 2;
		}
		// An absent or empty list gets the new expression and is set back on criteria. A non-empty
		// list must start with an expression object, otherwise 24000028 is thrown, and the new one
		// is then added to the list returned by getList.
		List<DataObject> exprs = criteria.getList(property);
		if (exprs == null || exprs.size() == 0) {
			if (exprs == null) {
				exprs = new ArrayList<DataObject>();
			}
			exprs.add(expr);
			criteria.setList(property, exprs);
		} else {
			Object obj = exprs.get(0);
			if (!(obj instanceof DataObject) || !(DataObjectUtil.checkEntityName((DataObject) obj, CRITERIA_EXPR))) {
				throw new EOSRuntimeException("24000028", new Object[] { property, CRITERIA_EXPR });
			}
			exprs.add(expr);
		}
	}

	/**
	 * For each non-blank field name, removes the expressions in which that field is set: only the
	 * first match when removeAll is false, every match when it is true. The type check on the
	 * first element throws 24000028 when the list does not hold expressions.
	 */
	@Bizlet(value = "Delete a query condition from a criteria entity", params = { @BizletParam(index = 2, defaultValue = "false", type = ParamType.CONSTANT) })
	public static void removeExpr(DataObject criteria, String path, boolean removeAll, String... fields) {
		if (fields == null || fields.length == 0) {
			return;
		}
		String property = convertExprPath(path);
		List<DataObject> exprs = criteria.getList(property);
		if (exprs == null || exprs.size() <= 0) {
			criteria.setList(property, exprs);
			return;
		}
		Object obj = exprs.get(0);
		if (!(obj instanceof DataObject) || !(DataObjectUtil.checkEntityName((DataObject) obj, CRITERIA_EXPR))) {
			throw new EOSRuntimeException("24000028", new Object[] { property, CRITERIA_EXPR });
		}

		for (String fieldName : fields) {
			if (exprs.size() == 0) {
				criteria.setList(property, exprs);
				return;
			}

			if (fieldName == null || "".equals(fieldName.trim())) {
				continue;
			}

			List<Integer> removeList = new ArrayList<Integer>();
			for (int i = 0; i < exprs.size(); i++) {
				DataObject expr = exprs.get(i);
				// The check runs before the next element is examined, so with removeAll false the
				// loop stops right after one index is recorded.
				if (!removeAll && removeList.size() > 0) {
					break;
				}
				if (expr.isSet(fieldName)) {
					removeList.add(new Integer(i));
				}
			}
			// Indexes are removed from highest to lowest so that each removal leaves the lower
			// indexes still to be removed in place; intValue selects remove(int) rather than
			// remove(Object).
			for (int i = removeList.size() - 1; i >= 0; i--) {
				exprs.remove(removeList.get(i).intValue());
			}
		}
		criteria.setList(property, exprs);
	}

	/**
	 * Examples: null or blank gives "_expr"; "a/b" gives "a/b/_expr"; "a/" gives "a/_expr"; a
	 * trimmed path already ending in "_expr" is returned as it is.
	 */
	private static String convertExprPath(String path) {
		String property = "_expr";
		if (path != null && !"".equals(path.trim())) {
			property = path.trim();
			if (property.endsWith("_expr")) {
				return property;
			}
			if (property.endsWith("/")) {
				property = property.concat("_expr");
			} else {
				property = property.concat("/_expr");
			}
		}
		return property;
	}

	/**
	 * The kind is matched after an underscore is prefixed, so "count" gives "_count", while
	 * "_count" becomes "__count", matches nothing and falls back to "_field". "select", "field",
	 * empty, null and unknown kinds also give "_field".
	 */
	private static String convertSelectPath(String selectType) {
		if (selectType != null && selectType.length() > 0) {
			if ("select".equals(selectType)) {
				return SELECT_FIELD;
			}
			if (SELECT_FIELD.equals("_".concat(selectType))) {
				return SELECT_FIELD;
			}
			if (SELECT_COUNT.equals("_".concat(selectType))) {
				return SELECT_COUNT;
			}
			if (SELECT_AVG.equals("_".concat(selectType))) {
				return SELECT_AVG;
			}
			if (SELECT_SUM.equals("_".concat(selectType))) {
				return SELECT_SUM;
			}
			if (SELECT_MIN.equals("_".concat(selectType))) {
				return SELECT_MIN;
			}
			if (SELECT_MAX.equals("_".concat(selectType))) {
				return SELECT_MAX;
			}
		}
		return SELECT_FIELD;
	}

	/**
	 * Replaces the field list for the given kind: an existing list is cleared first, then trimmed
	 * non-blank names are added in order. The select child is created when absent, and null
	 * fields, null criteria or a blank type leave criteria untouched.
	 */
	@Bizlet(value = "Set the query field to criteria entity", params = { @BizletParam(index = 0, defaultValue = "select", type = ParamType.CONSTANT), @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static void setSelectField(String type, DataObject criteria, String... fields) {
		if (fields == null || fields.length == 0) {
			return;
		}
		if (criteria == null) {
			return;
		}
		if (StringUtil.isBlank(type)) {
			return;
		}

		DataObject select = criteria.getDataObject(SELECT);
		if (select == null) {
			select = DataObjectUtil.createDataObject(CRITERIA_SELECT);
			criteria.setDataObject(SELECT, select);
		}

		String path = convertSelectPath(type);
		List selectFields = select.getList(path);
		if (selectFields == null) {
			selectFields = new ArrayList();
			select.setList(path, selectFields);
		} else {
			selectFields.clear();
		}

		for (String fieldName : fields) {
			if (fieldName == null || "".equals(fieldName.trim())) {
				continue;
			}
			selectFields.add(fieldName.trim());
		}
	}

	/**
	 * Works like setSelectField but keeps existing entries, so a name added twice appears twice.
	 */
	@Bizlet(value = "Add the query field to criteria entity", params = { @BizletParam(index = 0, defaultValue = "select", type = ParamType.CONSTANT), @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static void appendSelectField(String type, DataObject criteria, String... fields) {
		if (fields == null || fields.length == 0) {
			return;
		}
		if (criteria == null) {
			return;
		}
		if (StringUtil.isBlank(type)) {
			return;
		}

		DataObject select = criteria.getDataObject(SELECT);
		if (select == null) {
			select = DataObjectUtil.createDataObject(CRITERIA_SELECT);
			criteria.setDataObject(SELECT, select);
		}

		String path = convertSelectPath(type);
		List selectFields = select.getList(path);
		if (selectFields == null) {
			selectFields = new ArrayList();
			select.setList(path, selectFields);
		}

		for (String fieldName : fields) {
			if (fieldName == null || "".equals(fieldName.trim())) {
				continue;
			}
			selectFields.add(fieldName.trim());
		}
	}

	@Bizlet(value = "Delete the query field from criteria entity", params = { @BizletParam(index = 0, defaultValue = "select", type = ParamType.CONSTANT), @BizletParam(index = 2, type = ParamType.CONSTANT) })
	public static void removeSelectField(String type, DataObject criteria, String... fields) {
		if (fields == null || fields.length == 0) {
			return;
		}
		if (criteria == null) {
			return;
		}
		if (StringUtil.isBlank(type)) {
			return;
		}

		// A missing select child is created and attached here, even though the empty list found
		// next then ends the method.
		DataObject select = criteria.getDataObject(SELECT);
		if (select == null) {
			select = DataObjectUtil.createDataObject(CRITERIA_SELECT);
			criteria.setDataObject(SELECT, select);
		}

		String path = convertSelectPath(type);
		List selectFields = select.getList(path);
		if (selectFields == null || selectFields.size() == 0) {
			return;
		}

		for (String fieldName : fields) {
			if (fieldName == null || "".equals(fieldName.trim())) {
				continue;
			}
			String field = fieldName.trim();
			// List.remove(Object) drops only the first equal entry, so a name appended twice needs
			// two removals.
			if (selectFields.contains(field)) {
				selectFields.remove(field);
			}
		}
	}

	/**
	 * Unsets only the list for the given kind; other kinds and the select child itself remain.
	 */
	@Bizlet(value = "Delete all query fields from criteria entity", params = { @BizletParam(index = 0, defaultValue = "select", type = ParamType.CONSTANT) })
	public static void removeAllSelectField(String type, DataObject criteria) {
		if (StringUtil.isBlank(type)) {
			return;
		}
		if (criteria == null) {
			return;
		}
		DataObject select = criteria.getDataObject(SELECT);
		if (select != null) {
			String path = convertSelectPath(type);
			select.unset(path);
		}
	}

	/**
	 * Null in gives null out; conversion is left to DASManager.template2QueryForm without opening
	 * any connection.
	 */
	@Bizlet("Convert SDO  query template to criteria entity")
	public static DataObject translateTemplate2CriteriaEntity(DataObject template) throws EOSRuntimeException {
		if (template == null)
			return null;

		return DASManager.template2QueryForm(template);
	}

	/**
	 * dsName selects the data source for DatabaseUtil.getConnection. A conversion failure is
	 * rethrown as 24000025 with the template text, message and cause, and the session and
	 * connection are closed in finally on both paths.
	 */
	@Bizlet(value = "Convert SDO  query template to hibernate criteria", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static IDASCriteria translateTemplate2Criteria(String dsName, DataObject template) {
		if (template == null) {
			return null;
		}
		Connection conn = DatabaseUtil.getConnection(dsName);
		IDASSession session = DASManager.createDasSession(conn);
		try {
			return DASManager.template2DASCriteria(template, session);
		} catch (Exception e) {
			throw new EOSRuntimeException("24000025", new String[] { template.toString(), e.getMessage() }, e);
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}

	/**
	 * Uses the same connection and session handling as translateTemplate2Criteria but converts a
	 * criteria entity such as the ones the methods above build; failures use code 24000026.
	 */
	@Bizlet(value = "Convert criteria entity to hibernate criteria", params = { @BizletParam(index = 0, defaultValue = "default", type = ParamType.CONSTANT) })
	public static IDASCriteria translateCriteriaEntity2Criteria(String dsName, DataObject criteriaEntity) {
		if (criteriaEntity == null) {
			return null;
		}
		Connection conn = DatabaseUtil.getConnection(dsName);
		IDASSession session = DASManager.createDasSession(conn);
		try {
			return DASManager.queryForm2DASCriteria(criteriaEntity, session);
		} catch (Exception e) {
			throw new EOSRuntimeException("24000026", new String[] { criteriaEntity.toString(), e.getMessage() }, e);
		} finally {
			DatabaseUtil.closeConnection(session, conn);
		}
	}
}
