/*
 * Schema properties of a producer binding. The configuration keys keep the {{core.bindingId}}
 * placeholder as written.
 */
package com.jalverex.connector.core.jsonschema.model.binder.solace;

import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Base schema of a solace producer binding.
 */
public interface SolaceBindingProducerBaseSchema {
    /**
     * The only required property of this schema.
     */
    @Schema(title = "Destination", description = "The destination to publish to.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
    String getDestination();

    /**
     * Named as a getter so the generator derives the property transacted. It is a primitive
     * boolean.
     */
    @Schema(title = "Transacted", description = "Publish within transactions.")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.solace.bindings.{{core.bindingId}}.producer.transacted")
    boolean getTransacted();
}
