// Stand-in for the host's where-clause result: condition with '?', SQL aliases with their table names, parameter types and values.
package com.primeton.ext.das.entity;

import com.primeton.das.entity.impl.hibernate.type.Type;

public interface IWhereSql {
	String getSql();

	String[] getTableAliases();

	String[] getTableNames();

	Type[] getTypes();

	Object[] getValues();
}
