package com.jalverex.connector.core.jsonschema.annotation.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a root schema of a program's configuration.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RootConfigSchema {
    /**
     * Written into the schema by name as "repeatability".
     */
    Repeatability repeatability() default Repeatability.REPEATABLE;

    /**
     * How many times the root may stand in one configuration.
     */
    enum Repeatability {
        SINGLETON,
        REPEATABLE
    }
}
