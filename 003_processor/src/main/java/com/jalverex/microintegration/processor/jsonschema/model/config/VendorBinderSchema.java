/*
 * Declares a singleton root configuration schema that has a display title but no properties, since
 * it neither extends nor declares anything.
 */
package com.jalverex.microintegration.processor.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
@Schema(title = "PubSub+ Target")
public interface VendorBinderSchema {
}
