/*
 * Read by the schema generator, which copies its three values into a property's schema as
 * keywords.
 */
package com.jalverex.connector.core.jsonschema.annotation.keyword.custom;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a schema property to the configuration property that holds it.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SolacePropertySchema {
    String configurationProperty();

    /**
     * By default a property is not secret and is visible.
     */
    SolaceSchemaSensitivity sensitivity() default SolaceSchemaSensitivity.NONE;

    SolaceSchemaVisibility visibility() default SolaceSchemaVisibility.VISIBLE;
}
