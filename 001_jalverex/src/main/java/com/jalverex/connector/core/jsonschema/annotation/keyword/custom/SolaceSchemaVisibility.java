package com.jalverex.connector.core.jsonschema.annotation.keyword.custom;

/**
 * Whether a property is shown to the person who configures the program.
 */
public enum SolaceSchemaVisibility {
    VISIBLE,
    /**
     * Written into the schema by name, so renaming a constant changes the output.
     */
    HIDDEN
}
