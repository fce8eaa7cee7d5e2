/*
 * A producer-side root config schema that declares no properties of its own, only a schema title.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema
@Schema(title = "Debezium Postgres Configuration Properties")
public interface VendorBindingProducerSchema {

}
