package com.jalverex.connector.core.jsonschema.model.workflow;

/**
 * Base schema of a workflow's error handling.
 */
public interface WorkflowErrorsBaseSchema {
}
