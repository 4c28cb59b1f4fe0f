/*
 * Marks a type with an integer priority, defaulting to 0; retention is source only, so it never
 * reaches runtime.
 */
package com.oplus.scanengine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ChainRouter {
    int priority() default 0;
}
