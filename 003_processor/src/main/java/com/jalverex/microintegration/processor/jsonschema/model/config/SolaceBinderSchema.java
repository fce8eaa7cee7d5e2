/*
 * Declares a singleton root configuration schema for the Solace binder, taking every property from
 * SolaceBinderBaseSchema and adding none.
 */
package com.jalverex.microintegration.processor.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBinderBaseSchema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
public interface SolaceBinderSchema extends SolaceBinderBaseSchema {

}
