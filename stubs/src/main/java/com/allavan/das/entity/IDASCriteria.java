// Stand-in for the host's query criteria: conditions on one entity, handed on to Hibernate's Criteria API.
package com.allavan.das.entity;

import org.hibernate.criterion.Criterion;

public interface IDASCriteria {

	IDASCriteria add(Criterion criterion);
}
