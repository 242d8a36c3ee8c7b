// Stand-in for the host's entity mode: SDO, Hibernate's map mode with data objects in place of maps.
package com.primeton.das.entity.impl.hibernate;

public enum EntityMode {
	SDO
}
