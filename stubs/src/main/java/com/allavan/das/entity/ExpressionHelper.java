// Stand-in for the host's criteria expressions: Hibernate restrictions.
package com.allavan.das.entity;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class ExpressionHelper {

	public static Criterion eq(String property, Object value) {
		return Restrictions.eq(property, value);
	}

	public static Criterion in(String property, Collection<?> values) {
		return Restrictions.in(property, values);
	}
}
