/*
 * Starts the Spring Boot application with the legacy message transform enabled, and registers one
 * configuration check as a bean. The check looks only at the first consumer binding and the first
 * producer binding. When the producer uses the "solace" binder, both bindings carry extended
 * properties, and the producer is transacted, it rejects a consumer batch-max-size above 256.
 */
package com.jalverex.microintegration.processor;

import com.jalverex.connector.core.capability.EnableLegacyMessageTransform;
import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.connector.core.customizer.ConsumerBinding;
import com.jalverex.connector.core.customizer.ProducerBinding;
import com.jalverex.connector.core.properties.WorkflowProperties;
import com.jalverex.connector.core.validation.StartupUtil;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceProducerProperties;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@EnableLegacyMessageTransform
public class MicroIntegrationMessageProcessor {
	public static void main(String[] args) {
		// The banner is set before run, which starts the application context.
		StartupUtil.setBanner(MicroIntegrationMessageProcessor.class);
		SpringApplication.run(MicroIntegrationMessageProcessor.class, args);
	}

    @Bean
    public ConfigurationValidation detectInvalidBatchSizesWithTransactedSolaceProducer() {
        return (List<ConsumerBinding> consumerBindings, WorkflowProperties workflowProperties, List<ProducerBinding> producerBindings) -> {
                // Only index 0 of each list is checked; an empty list makes get(0) throw
                // IndexOutOfBoundsException.
                ProducerBinding producerBinding = producerBindings.get(0);
                ConsumerBinding consumerBinding = consumerBindings.get(0);

                if (producerBinding.getBinderType().equals("solace")) {
                    // Plain ProducerProperties are skipped.
                    if (producerBinding.getProperties() instanceof ExtendedProducerProperties<?> producerProps) {
                        if (consumerBinding.getProperties() instanceof ExtendedConsumerProperties<?> consumerProps) {
                            // The consumer binder type is not tested, so both casts rely on the
                            // extensions being the Solace property classes; any other extension
                            // type throws ClassCastException.
                            SolaceProducerProperties solaceProducerProps = (SolaceProducerProperties) producerProps.getExtension();
                            SolaceConsumerProperties solaceConsumerProps = (SolaceConsumerProperties) consumerProps.getExtension();

                            // Example: a transacted producer passes with batchMaxSize 256 and
                            // throws at 257, while a non-transacted producer passes at any size.
                            if (solaceProducerProps.isTransacted() && solaceConsumerProps.getBatchMaxSize() > 256) {
                                throw new IllegalArgumentException("Solace consumer 'batch-max-size' cannot exceed 256 when Solace producer is transacted");
                            }
                        }
                    }
                }
        };
    }
}
