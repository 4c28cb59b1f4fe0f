/*
 * Source-retained type annotation carrying a priority of 0 unless set, so only compile-time
 * processing sees it.
 */
package com.oplus.scanengine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface ChainObjectDetector {
    int priority() default 0;
}
