/*
 * Merges the Solace producer base schema and its batch extension into one root configuration
 * schema for the producer binding, with destinationType and destination serialized first.
 */
package com.jalverex.microintegration.processor.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingProducerBaseSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingProducerBatchExtensionSchema;

@RootConfigSchema
@JsonPropertyOrder({ "destinationType", "destination" })
public interface VendorBindingProducerSchema extends SolaceBindingProducerBaseSchema, SolaceBindingProducerBatchExtensionSchema {
}
