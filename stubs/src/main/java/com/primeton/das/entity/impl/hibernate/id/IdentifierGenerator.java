// Stand-in for the host's identifier generator: marks how an entity's key is generated.
package com.primeton.das.entity.impl.hibernate.id;

public interface IdentifierGenerator {
}
