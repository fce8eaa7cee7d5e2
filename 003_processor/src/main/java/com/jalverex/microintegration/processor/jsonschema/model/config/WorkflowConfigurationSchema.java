/*
 * Defines the workflow root configuration schema as the combination of the base workflow schema
 * and its errors extension, adding no properties of its own.
 */
package com.jalverex.microintegration.processor.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowBaseSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowErrorsExtensionSchema;

@RootConfigSchema
public interface WorkflowConfigurationSchema extends WorkflowBaseSchema, WorkflowErrorsExtensionSchema {

}
