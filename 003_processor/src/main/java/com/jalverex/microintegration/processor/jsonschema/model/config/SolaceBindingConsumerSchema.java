/*
 * Declares a root configuration schema for the Solace consumer binding, made up entirely of the
 * consumer base schema, with endpointType and destination serialized before its other properties.
 */
package com.jalverex.microintegration.processor.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingConsumerBaseSchema;

@RootConfigSchema
@JsonPropertyOrder({ "endpointType", "destination" })
public interface SolaceBindingConsumerSchema extends SolaceBindingConsumerBaseSchema {
}
