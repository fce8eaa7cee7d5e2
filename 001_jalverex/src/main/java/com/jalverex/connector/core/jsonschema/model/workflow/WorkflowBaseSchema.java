package com.jalverex.connector.core.jsonschema.model.workflow;

/**
 * Base schema of a workflow.
 */
public interface WorkflowBaseSchema {
}
