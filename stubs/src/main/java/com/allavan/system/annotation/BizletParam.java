// Stand-in for the host's @BizletParam: describes one parameter of a bizlet.
package com.allavan.system.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BizletParam {
	int index();

	String defaultValue() default "";

	String paramAlias() default "";

	ParamType type() default ParamType.VARIABLE;
}
