// Stand-in for the host's "assigned" generator: the key is set by the caller (Hibernate's Assigned).
package com.primeton.das.entity.impl.hibernate.id;

public class Assigned implements IdentifierGenerator {
}
