/*
 * Schema properties of a consumer binding. The configuration keys keep the {{core.bindingId}}
 * placeholder as written.
 */
package com.jalverex.connector.core.jsonschema.model.binder.solace;

import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Base schema of a solace consumer binding.
 */
public interface SolaceBindingConsumerBaseSchema {
    /**
     * The only required property of this schema.
     */
    @Schema(title = "Queue", description = "The queue to consume from.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
    String getDestination();

    /**
     * A primitive int, so the generated property is an integer.
     */
    @Schema(title = "Batch Maximum Size", description = "The most messages taken from the queue at a time.")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.solace.bindings.{{core.bindingId}}.consumer.batch-max-size")
    int getBatchMaxSize();
}
