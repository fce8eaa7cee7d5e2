package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * Base schema of a solace producer binding.
 */
public interface SolaceBindingProducerBaseSchema {
}
