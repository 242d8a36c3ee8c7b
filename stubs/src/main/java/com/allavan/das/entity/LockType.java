// Stand-in for the host's lock types: the "_lock" values of a criteria entity.
package com.allavan.das.entity;

public interface LockType {

	String UPGRADE = "UPGRADE";

	String UPGRADE_NOWAIT = "UPGRADE_NOWAIT";
}
