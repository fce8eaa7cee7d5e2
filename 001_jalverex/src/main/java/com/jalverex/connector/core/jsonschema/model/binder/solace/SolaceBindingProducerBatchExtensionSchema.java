package com.jalverex.connector.core.jsonschema.model.binder.solace;

/**
 * Base schema of the batch settings of a solace producer binding.
 */
public interface SolaceBindingProducerBatchExtensionSchema {
}
