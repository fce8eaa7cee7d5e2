package com.jalverex.connector.core.jsonschema.model.workflow;

/**
 * Base schema of the error handling added to a workflow.
 */
public interface WorkflowErrorsExtensionSchema {
}
