// Stand-in for the host's extended DAS session: the where clause of a criteria.
package com.primeton.ext.das.entity;

import com.allavan.das.entity.IDASCriteria;
import com.allavan.das.entity.IDASSession;

public interface IDASSessionExt extends IDASSession {
	IWhereSql generateWhereSql(IDASCriteria criteria);
}
