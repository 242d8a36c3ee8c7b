// Stand-in for the host's joinable persister: the key columns of a collection in the child table.
package com.primeton.das.entity.impl.hibernate.persister.entity;

public interface Joinable {
	String[] getKeyColumnNames();
}
