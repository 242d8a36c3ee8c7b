// Stand-in for the host's entity data access: opens entity sessions and turns templates and criteria entities into criteria.
package com.allavan.das.entity;

import java.sql.Connection;

import com.allavan.foundation.data.DataObjectUtil;
import com.primeton.das.entity.impl.DASCriteriaImpl;
import com.primeton.das.entity.impl.DASSessionImpl;
import com.primeton.das.entity.impl.SessionFactoryManager;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.CopyHelper;

public class DASManager {

	public static IDASSession createDasSession(Connection conn) {
		return new DASSessionImpl(SessionFactoryManager.INSTANCE.openSession(conn));
	}

	public static IDASCriteria createCriteria(String entityName) {
		return new DASCriteriaImpl(entityName);
	}

	public static IDASCriteria template2DASCriteria(DataObject template, IDASSession session) {
		return ((DASSessionImpl) session).templateCriteria(template);
	}

	public static IDASCriteria queryForm2DASCriteria(DataObject criteriaEntity, IDASSession session) {
		return ((DASSessionImpl) session).criteriaEntityCriteria(criteriaEntity);
	}

	/** The criteria entity of a template: one "=" expression per set single-valued property (a reference by a copy of its values). */
	@SuppressWarnings("unchecked")
	public static DataObject template2QueryForm(DataObject template) {
		DataObject criteria = DataObjectUtil.createDataObject("com.primeton.das.criteria.criteriaType");
		criteria.setString("_entity", DataObjectUtil.getEntityName(template));
		for (Object o : template.getInstanceProperties()) {
			Property p = (Property) o;
			Object value = template.get(p);
			if (!p.isMany() && template.isSet(p) && value != null) {
				DataObject expr = DataObjectUtil.createDataObject("com.primeton.das.criteria.exprType");
				expr.set(p.getName(), value instanceof DataObject ? CopyHelper.INSTANCE.copyShallow((DataObject) value) : value);
				expr.setString("_op", "=");
				criteria.getList("_expr").add(expr);
			}
		}
		return criteria;
	}
}
