package com.jalverex.connector.core.jsonschema.annotation.keyword.custom;

/**
 * Whether a property's value must be kept secret.
 */
public enum SolaceSchemaSensitivity {
    NONE,
    /**
     * Written into the schema by name, so renaming a constant changes the output.
     */
    SECRET
}
