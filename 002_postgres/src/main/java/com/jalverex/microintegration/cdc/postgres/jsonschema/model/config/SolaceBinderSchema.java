/*
 * A binder-level root config schema marked singleton that adds no members, so all of its
 * properties come from the inherited SolaceBinderBaseSchema.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.binder.solace.SolaceBinderBaseSchema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
public interface SolaceBinderSchema extends SolaceBinderBaseSchema {

}
