/*
 * Binds consumers only: each consumer binding gets an inbound adapter over a destination whose
 * route id is the binding name, built by the shared route builder with query parameters merged
 * from the pgcdc default section and the binding's section. Producer bindings fail when they are
 * created.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel;

import com.jalverex.spring.cloud.stream.binder.DestinationProvisioner;
import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.CamelInboundChannelAdapter;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelConsumerDestination;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ConsumerRouteBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.integration.core.MessageProducer;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

/**
 * The pgcdc binder, a source only: each consumer binding is fed by a Camel route named after it, built
 * from its endpoint query parameters over those of the default section.
 */
public class CamelMessageChannelBinder extends AbstractMessageChannelBinder<ConsumerProperties, ProducerProperties,
        DestinationProvisioner<ConsumerProperties, ProducerProperties>> {
    private static final String PREFIX = "spring.cloud.stream.pgcdc.";
    private final CamelContext camelContext;
    private final ConsumerRouteBuilder routeBuilder;

    public CamelMessageChannelBinder(CamelContext camelContext, ConsumerRouteBuilder routeBuilder) {
        // Destination names reach the adapter exactly as configured, for example
        // public.t_a;public.t_b.
        super(new String[0], new DestinationProvisioner<>());
        this.camelContext = camelContext;
        this.routeBuilder = routeBuilder;
    }

    @Override
    protected MessageHandler createProducerMessageHandler(ProducerDestination destination, ProducerProperties producerProperties, MessageChannel errorChannel) {
        // Any attempt to bind an output to this binder fails here.
        throw new UnsupportedOperationException("pgcdc is a source only");
    }

    @Override
    protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group, ConsumerProperties properties) {
        // Insertion order is kept and a binding value replaces a default in place: default
        // {slotName=a, skipDeleteEvents=false} with binding {slotName=b} gives {slotName=b,
        // skipDeleteEvents=false}.
        Map<String, String> queryParameters = new LinkedHashMap<>();
        Binder binder = Binder.get(getApplicationContext().getEnvironment());
        for(String section : List.of("default", "bindings." + properties.getBindingName())) {
            // ifBound skips a section with no query parameters, leaving the map as it was.
            binder.bind(PREFIX + section + ".consumer.endpoint.query-parameters", Bindable.mapOf(String.class, String.class)).ifBound(queryParameters::putAll);
        }
        // The route id is the binding name, such as input-0, which is how the adapter later stops
        // and removes the route.
        CamelInboundChannelAdapter adapter = new CamelInboundChannelAdapter(camelContext, new CamelConsumerDestination(destination.getName(),
                new CamelConsumerDestination.CamelRouteInfo(properties.getBindingName())), routeBuilder, queryParameters);
        // The adapter's send failures go to this binding's error channel.
        adapter.setErrorChannel(registerErrorInfrastructure(destination, group, properties).getErrorChannel());
        return adapter;
    }
}
