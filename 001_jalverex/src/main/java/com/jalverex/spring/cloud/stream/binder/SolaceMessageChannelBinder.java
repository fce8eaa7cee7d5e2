/*
 * Binds Spring Cloud Stream channels to one Solace session shared by every binding. A producer
 * binding gets a handler that turns each message's simple headers into broker properties and
 * publishes the payload as bytes to the destination name. A consumer binding provisions its queue,
 * then polls it on a scheduled thread of its own, forwarding each browsed message with its
 * properties as headers and acknowledging it afterwards. Extended properties are bound from
 * spring.cloud.stream.solace, the default section first and the binding's own section over it.
 */
package com.jalverex.spring.cloud.stream.binder;

import com.jalverex.spring.cloud.stream.binder.properties.SolaceConsumerProperties;
import com.jalverex.spring.cloud.stream.binder.properties.SolaceProducerProperties;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.cloud.function.context.message.MessageUtils;
import org.springframework.cloud.stream.binder.AbstractMessageChannelBinder;
import org.springframework.cloud.stream.binder.BinderSpecificPropertiesProvider;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.integration.core.MessageProducer;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageDeliveryException;
import org.springframework.messaging.MessageHandler;

/**
 * The solace binder: a consumer takes the messages of its queue, created where missing, and removes
 * each once handled; a producer publishes to its destination. Simple headers travel as properties.
 */
public class SolaceMessageChannelBinder extends AbstractMessageChannelBinder<ExtendedConsumerProperties<SolaceConsumerProperties>,
        ExtendedProducerProperties<SolaceProducerProperties>,
        DestinationProvisioner<ExtendedConsumerProperties<SolaceConsumerProperties>, ExtendedProducerProperties<SolaceProducerProperties>>>
        implements ExtendedPropertiesBinder<MessageChannel, SolaceConsumerProperties, SolaceProducerProperties> {
    private static final String PREFIX = "spring.cloud.stream.solace.";
    /**
     * Already connected when passed in; every producer handler and consumer poller publishes,
     * provisions and browses through it.
     */
    private final JCSMPSession session;

    public SolaceMessageChannelBinder(JCSMPSession session) {
        super(new String[0], new DestinationProvisioner<>());
        this.session = session;
    }

    @Override
    protected MessageHandler createProducerMessageHandler(ProducerDestination destination,
            ExtendedProducerProperties<SolaceProducerProperties> producerProperties, MessageChannel errorChannel) {
        return message -> {
            // MessageHeaders cannot be changed, so a mutable copy is filtered instead; a UUID id
            // header is dropped while a Long timestamp, a String and a Boolean are kept.
            Map<String, Object> properties = new HashMap<>(message.getHeaders());
            // The framework's target-protocol header means nothing on the broker
            properties.values().removeIf(value -> !(value instanceof CharSequence || value instanceof Number || value instanceof Boolean));
            properties.remove(MessageUtils.TARGET_PROTOCOL);
            Object payload = message.getPayload();
            try {
                // byte[] payloads go out unchanged; anything else is sent as its toString in
                // UTF-8, so the String "héllo" becomes 6 bytes.
                session.publish(destination.getName(), properties, payload instanceof byte[] bytes ? bytes : payload.toString().getBytes(StandardCharsets.UTF_8));
            } catch(JCSMPException e) {
                // The checked JCSMPException cannot leave a MessageHandler, so it is wrapped with
                // the failed message attached.
                throw new MessageDeliveryException(message, e.getMessage(), e);
            }
        };
    }

    @Override
    protected MessageProducer createConsumerEndpoint(ConsumerDestination destination, String group,
            ExtendedConsumerProperties<SolaceConsumerProperties> properties) throws JCSMPException {
        String queue = destination.getName();
        // Runs at bind time, before any poll, so the first browse finds the queue.
        session.provision(queue, false);
        MessageProducerSupport consumer = new MessageProducerSupport() {
            // Set in doStart and shut down in doStop, so it exists only between a start and its
            // stop.
            private ScheduledExecutorService executor;

            @Override
            protected void doStart() {
                // A new executor on each start, since one that has been shut down accepts no more
                // tasks.
                executor = Executors.newSingleThreadScheduledExecutor();
                // Fixed delay with no initial delay: each poll starts 100 ms after the previous
                // one ends, so polls of one queue never overlap.
                executor.scheduleWithFixedDelay(() -> {
                    try {
                        // At most batchMaxSize messages per poll; with the default 255 and 600
                        // waiting, successive polls take 255, 255 and then 90.
                        for(JCSMPSession.Message message : session.browse(queue).stream().limit(properties.getExtension().getBatchMaxSize()).toList()) {
                            try {
                                sendMessage(MessageBuilder.withPayload(message.getPayload()).copyHeaders(message.getProperties()).build());
                            } catch(RuntimeException e) {
                                // The error channel has had the failure; the message counts as handled
                                logger.warn(e, "Failed to handle a message of queue " + queue);
                            }
                            // An acknowledgement that throws is caught below and ends the rest of
                            // this batch.
                            message.ack();
                        }
                    } catch(JCSMPException | RuntimeException e) {
                        // Caught so the scheduled task keeps running; a task that throws would get
                        // no further runs from the executor.
                        logger.error(e, "Failed to poll queue " + queue);
                    }
                }, 0, 100, TimeUnit.MILLISECONDS);
            }

            @Override
            protected void doStop() {
                executor.shutdown();
            }
        };
        consumer.setErrorChannel(registerErrorInfrastructure(destination, group, properties).getErrorChannel());
        return consumer;
    }

    @Override
    public SolaceConsumerProperties getExtendedConsumerProperties(String channelName) {
        return bind(channelName, "consumer", new SolaceConsumerProperties());
    }

    @Override
    public SolaceProducerProperties getExtendedProducerProperties(String channelName) {
        return bind(channelName, "producer", new SolaceProducerProperties());
    }

    // The binding's settings over those of the "default" section
    private <T> T bind(String binding, String kind, T properties) {
        Binder binder = Binder.get(getApplicationContext().getEnvironment());
        // Both binds fill the same instance, so the binding section overrides the default:
        // default.consumer.batch-max-size=50 with bindings.input-0.consumer.batch-max-size=10
        // gives 10, the default alone gives 50, and neither keeps 255.
        binder.bind(PREFIX + "default." + kind, Bindable.ofInstance(properties));
        binder.bind(PREFIX + "bindings." + binding + "." + kind, Bindable.ofInstance(properties));
        return properties;
    }

    @Override
    public String getDefaultsPrefix() {
        return PREFIX + "default";
    }

    @Override
    public Class<? extends BinderSpecificPropertiesProvider> getExtendedPropertiesEntryClass() {
        return null;
    }
}
