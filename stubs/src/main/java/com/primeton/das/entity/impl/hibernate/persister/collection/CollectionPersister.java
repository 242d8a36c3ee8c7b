// Stand-in for the host's collection persister: wraps Hibernate's collection persister.
package com.primeton.das.entity.impl.hibernate.persister.collection;

import com.primeton.das.entity.impl.hibernate.persister.entity.Joinable;

public class CollectionPersister implements Joinable {
	private final org.hibernate.persister.collection.CollectionPersister real;

	public CollectionPersister(org.hibernate.persister.collection.CollectionPersister real) {
		this.real = real;
	}

	public String[] getKeyColumnNames() {
		return ((org.hibernate.persister.entity.Joinable) real).getKeyColumnNames();
	}
}
