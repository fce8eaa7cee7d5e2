package com.jalverex.spring.cloud.stream.binder.apache.camel;

import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.CamelInboundChannelAdapter;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ConsumerRouteBuilder;

import org.apache.camel.CamelContext;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.cloud.stream.config.ConsumerEndpointCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration of the pgcdc binder, on the application's Camel context and route builder; the
 * application's endpoint customizer is applied to each inbound endpoint.
 */
@Configuration
public class CamelBinderConfiguration {
    @Bean
    public CamelMessageChannelBinder camelMessageChannelBinder(CamelContext camelContext, ConsumerRouteBuilder consumerRouteBuilder,
            ObjectProvider<ConsumerEndpointCustomizer<CamelInboundChannelAdapter>> consumerEndpointCustomizer) {
        CamelMessageChannelBinder binder = new CamelMessageChannelBinder(camelContext, consumerRouteBuilder);
        // Null when the application defines no customizer; more than one such bean makes
        // getIfAvailable throw, and the start fails.
        binder.setConsumerEndpointCustomizer(consumerEndpointCustomizer.getIfAvailable());
        return binder;
    }
}
