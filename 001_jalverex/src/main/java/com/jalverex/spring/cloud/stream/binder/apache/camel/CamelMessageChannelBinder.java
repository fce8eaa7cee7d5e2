package com.jalverex.spring.cloud.stream.binder.apache.camel;

import com.jalverex.spring.cloud.stream.binder.apache.camel.inbound.CamelInboundChannelAdapter;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelConsumerDestination;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ConsumerRouteBuilder;

import org.apache.camel.CamelContext;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningException;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;
import org.springframework.integration.core.MessageProducer;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;

/**
 * The pgcdc binder, a source only: each consumer binding is fed by a Camel route that the
 * {@link ConsumerRouteBuilder} builds, with the route id of the binding's name.
 */
public class CamelMessageChannelBinder extends AbstractMessageChannelBinder<ExtendedConsumerProperties<CamelConsumerProperties>,
        ExtendedProducerProperties<Object>, CamelMessageChannelBinder.Provisioner>
        implements ExtendedPropertiesBinder<MessageChannel, CamelConsumerProperties, Object> {
    private static final String PREFIX = "spring.cloud.stream.pgcdc.";
    private final CamelContext camelContext;
    private final ConsumerRouteBuilder routeBuilder;

    public CamelMessageChannelBinder(CamelContext camelContext, ConsumerRouteBuilder routeBuilder) {
        super(new String[0], new Provisioner());
        this.camelContext = camelContext;
        this.routeBuilder = routeBuilder;
    }

    @Override
    protected MessageHandler createProducerMessageHandler(ProducerDestination destination,
            ExtendedProducerProperties<Object> producerProperties, MessageChannel errorChannel) {
        throw new UnsupportedOperationException("pgcdc is a source only");
    }

    @Override
    protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group,
            ExtendedConsumerProperties<CamelConsumerProperties> properties) {
        CamelInboundChannelAdapter adapter = new CamelInboundChannelAdapter(camelContext, (CamelConsumerDestination) destination,
                routeBuilder, properties.getExtension().getEndpoint().getQueryParameters());
        adapter.setErrorChannel(registerErrorInfrastructure(destination, group, properties).getErrorChannel());
        return adapter;
    }

    // The binding's settings over those of the "default" section
    @Override
    public CamelConsumerProperties getExtendedConsumerProperties(String channelName) {
        Binder binder = Binder.get(getApplicationContext().getEnvironment());
        CamelConsumerProperties properties = new CamelConsumerProperties();
        binder.bind(PREFIX + "default.consumer", Bindable.ofInstance(properties));
        binder.bind(PREFIX + "bindings." + channelName + ".consumer", Bindable.ofInstance(properties));
        return properties;
    }

    @Override
    public Object getExtendedProducerProperties(String channelName) {
        return null;
    }

    @Override
    public String getDefaultsPrefix() {
        return PREFIX + "default";
    }

    @Override
    public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
        return null;
    }

    /**
     * Names the route of each consumer binding.
     */
    static class Provisioner implements ProvisioningProvider<ExtendedConsumerProperties<CamelConsumerProperties>, ExtendedProducerProperties<Object>> {
        @Override
        public ProducerDestination provisionProducerDestination(String name, ExtendedProducerProperties<Object> properties) {
            throw new ProvisioningException("pgcdc is a source only");
        }

        @Override
        public ConsumerDestination provisionConsumerDestination(String name, String group, ExtendedConsumerProperties<CamelConsumerProperties> properties) {
            return new CamelConsumerDestination(name, new CamelConsumerDestination.CamelRouteInfo(properties.getBindingName()));
        }
    }
}
