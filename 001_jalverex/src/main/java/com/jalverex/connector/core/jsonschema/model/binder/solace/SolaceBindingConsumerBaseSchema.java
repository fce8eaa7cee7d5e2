package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * Base schema of a solace consumer binding.
 */
public interface SolaceBindingConsumerBaseSchema {
}
