/*
 * A root config schema for workflow settings that adds no members to those inherited from
 * WorkflowErrorsBaseSchema.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema.model.config;

import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;
import com.jalverex.connector.core.jsonschema.model.workflow.WorkflowErrorsBaseSchema;

@RootConfigSchema
public interface WorkflowConfigurationSchema extends WorkflowErrorsBaseSchema {

}
