package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * Base schema of the broker connection.
 */
public interface SolaceBinderBaseSchema {
}
