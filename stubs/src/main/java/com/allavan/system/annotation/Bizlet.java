// Stand-in for the host's @Bizlet: marks a static method that logic flows call.
package com.allavan.system.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Bizlet {
	String value() default "";

	BizletParam[] params() default {};
}
