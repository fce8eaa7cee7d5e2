/*
 * A root config schema for binding producer settings that declares nothing itself and takes every
 * property from SolaceBindingProducerBaseSchema.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingProducerBaseSchema;

@RootConfigSchema
public interface SolaceBindingProducerSchema extends SolaceBindingProducerBaseSchema {

}
