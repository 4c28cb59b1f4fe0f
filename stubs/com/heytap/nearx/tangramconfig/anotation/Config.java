// Stand-in for the cloud-config SDK's annotation that names a config by its code (outside code).
package com.heytap.nearx.tangramconfig.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {
    String configCode();
}
