/*
 * A root config schema for binding consumer settings that declares nothing itself and takes every
 * property from SolaceBindingConsumerBaseSchema.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBindingConsumerBaseSchema;

@RootConfigSchema
public interface SolaceBindingConsumerSchema extends SolaceBindingConsumerBaseSchema {

}
