/*
 * Declares validation limits on getter methods. They are retained at runtime so reflection can
 * read them, and their defaults are the widest bounds, with required set to false.
 */
package com.draratro.csx.bda.format.actionlog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.METHOD})
public @interface Restriction {

	boolean required() default false;
	
	String pattern() default "";

	long maxValue() default Long.MAX_VALUE;
	long minValue() default Long.MIN_VALUE;
	
	Class<? extends EnumBase> enumType() default NoCheck.class; 
	
	// list size bounds
	int maxSize() default Integer.MAX_VALUE;
	int minSize() default 0;

	// The default enumType marker; it has no constants and its getValue returns null.
	static class NoCheck implements EnumBase {
		@Override
        public Object getValue() {
			return null;
		}
	}
}
