/*
 * A type annotation with a priority defaulting to 0, kept only in source and dropped at
 * compilation.
 */
package com.oplus.scanengine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ChainParser {
    int priority() default 0;
}
