package com.jalverex.connector.core.customizer;

import com.jalverex.connector.core.properties.WorkflowProperties;

import java.util.List;

/**
 * Start-up check of the workflow's bindings; an exception stops the start.
 */
@FunctionalInterface
public interface ConfigurationValidation {
    /**
     * The workflow passes one consumer and one producer binding. Any exception stops the start,
     * and later validations do not run.
     */
    void validate(List<ConsumerBinding> consumerBindings, WorkflowProperties workflowProperties, List<ProducerBinding> producerBindings);
}
