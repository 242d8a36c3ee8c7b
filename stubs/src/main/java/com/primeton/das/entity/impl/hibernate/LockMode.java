// Stand-in for the host's lock mode: wraps Hibernate's LockMode.
package com.primeton.das.entity.impl.hibernate;

public final class LockMode {
	public static final LockMode UPGRADE = new LockMode(org.hibernate.LockMode.UPGRADE);

	private final org.hibernate.LockMode real;

	private LockMode(org.hibernate.LockMode real) {
		this.real = real;
	}

	public org.hibernate.LockMode toHibernate() {
		return real;
	}
}
