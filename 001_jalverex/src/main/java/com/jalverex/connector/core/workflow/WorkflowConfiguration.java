package com.jalverex.connector.core.workflow;

import com.jalverex.connector.core.properties.WorkflowProperties;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * The workflow, which the programs bind as function "workflow" with its input on input-0 and
 * output-0 declared as an output binding.
 */
@AutoConfiguration
@EnableConfigurationProperties(WorkflowProperties.class)
public class WorkflowConfiguration {
    @Bean
    public Workflow workflow(ApplicationContext context) {
        return new Workflow(context);
    }
}
