// Stand-in for the host's SQL dialect: wraps Hibernate's Dialect.
package com.primeton.das.entity.impl.hibernate.dialect;

public class Dialect {
	private final org.hibernate.dialect.Dialect real;

	public Dialect(org.hibernate.dialect.Dialect real) {
		this.real = real;
	}

	public org.hibernate.dialect.Dialect toHibernate() {
		return real;
	}
}
