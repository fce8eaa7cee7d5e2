/*
 * Wires the Postgres CDC pieces into the Spring context. A consumer-endpoint customizer builds a
 * per-route health check and registers it in each inbound adapter's Camel context. The pgcdc
 * header-interceptor and capabilities factories are exposed as beans. A validator rejects an XML
 * source payload content type when the first consumer binding uses the pgcdc binder.
 */
package com.jalverex.microintegration.cdc.postgres;

import com.jalverex.connector.cdc.customizer.PostgresConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.cdc.customizer.PostgresConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.CamelInboundChannelAdapter;

import org.apache.camel.CamelContext;
import org.apache.camel.health.HealthCheckRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.config.ConsumerEndpointCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.MimeTypeUtils;

@Configuration
public class ConnectorConfigs {
    private static final Logger log = LoggerFactory.getLogger(ConnectorConfigs.class);

    /**
     * Register Postgres CDC Health Check with Camel
     *
     * @return customizer registering the health check for each inbound endpoint
     */
    @Bean(name = "camelConsumerEndpointCustomizer")
    public ConsumerEndpointCustomizer<CamelInboundChannelAdapter> camelConsumerEndpointCustomizer() {
        // Runs for each inbound endpoint the customizer is applied to; the route id from the
        // consumer destination keys the health check, so each route gets its own.
        return (endpoint, destinationName, group) -> {
            CamelContext camelContext = endpoint.getCamelContext();
            @SuppressWarnings("resource")
            String routeId = endpoint.getConsumerDestination().getCamelRouteInfo().routeId();

            log.info("Registering PostgresHealthCheck for route: {}", routeId);
            PostgresHealthCheck postgresHealthCheck = new PostgresHealthCheck(camelContext, routeId);

            // The registry is fetched as a context plugin; when it is absent the check is built
            // but never registered, and only a warning is logged.
            HealthCheckRegistry hcr = camelContext.getCamelContextExtension().getContextPlugin(HealthCheckRegistry.class);
            if(hcr != null) {
                hcr.register(postgresHealthCheck);
                log.info("PostgresHealthCheck registered successfully.");
            } else {
                log.warn("HealthCheckRegistry is not available. PostgresHealthCheck was not registered.");
            }
        };
    }

    /**
     * Customization of Spring Inbound Message pipeline.
     * <p>
     * See {@link PostgresConsumerBindingMessageInterceptorFactory}
     *
     * @return interceptor factory for pgcdc bindings
     */
    @Bean
    public PostgresConsumerBindingMessageInterceptorFactory vendorConsumerBindingMessageInterceptorFactory() {
        return new PostgresConsumerBindingMessageInterceptorFactory();
    }

    @Bean
    public PostgresConsumerBindingCapabilitiesFactory postgresConsumerBindingCapabilitiesFactory() {
        return new PostgresConsumerBindingCapabilitiesFactory();
    }

    @Bean
    public ConfigurationValidation getValidator() {
        return (consumerBindings, workflowProperties, producerBindings) -> {
            // Only the first consumer binding decides; an empty binding list makes get(0) throw
            // IndexOutOfBoundsException.
            if(consumerBindings.get(0).getBinderType().equals("pgcdc")) {
                // XML content type is rejected for pgcdc
                if(MimeTypeUtils.APPLICATION_XML.equals(workflowProperties.getTransform().getSourcePayload().getContentType())) {
                    throw new IllegalArgumentException("pgcdc does not support XML content type for producers");
                }
            }
        };
    }

}
