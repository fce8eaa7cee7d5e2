/*
 * At start-up, resolves the properties and binder type of the input and output bindings and runs
 * every validation bean on them. It then caches the interceptor list, the acknowledge flag and the
 * optional transform. accept uses only those cached values and the StreamBridge bean, so
 * afterSingletonsInstantiated must run before the first message arrives. A failure while handling
 * a message rejects the callback and rethrows; success accepts it.
 */
package com.jalverex.connector.core.workflow;

import com.jalverex.connector.core.capability.LegacyMessageTransform;
import com.jalverex.connector.core.customizer.ConfigurationValidation;
import com.jalverex.connector.core.customizer.ConsumerBinding;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.customizer.ProducerBinding;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities.ConsumerAckMode;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.core.properties.WorkflowProperties;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.stream.binder.BinderFactory;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedConsumerProperties;
import org.springframework.cloud.stream.binder.ExtendedProducerProperties;
import org.springframework.cloud.stream.binder.ExtendedPropertiesBinder;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.cloud.stream.config.BinderProperties;
import org.springframework.cloud.stream.config.BindingServiceProperties;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.context.ApplicationContext;
import org.springframework.integration.StaticMessageHeaderAccessor;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;

/**
 * The function bound to input-0 that feeds output-0: validates the bindings at start, then passes each
 * message through the interceptors of the consumer's binder type and the legacy transform, acknowledging
 * its callback once sent where the binder type asks for it. The programs bind it as function "workflow".
 */
@AutoConfiguration("workflow")
@EnableConfigurationProperties(WorkflowProperties.class)
public class Workflow implements SmartInitializingSingleton, Consumer<Message<?>> {
    /**
     * Names of the one consumer binding and the one producer binding that this function reads from
     * and sends to.
     */
    public static final String INPUT = "input-0";
    public static final String OUTPUT = "output-0";
    private final ApplicationContext context;
    private List<ConsumerBindingMessageInterceptor> interceptors;
    private boolean acknowledge;
    /**
     * Null unless a LegacyMessageTransform bean exists.
     */
    private LegacyMessageTransform transform;

    public Workflow(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Runs after every singleton exists, so binder, validation and factory beans can all be looked
     * up here.
     */
    @Override
    public void afterSingletonsInstantiated() {
        BindingServiceProperties bindings = context.getBean(BindingServiceProperties.class);
        ConsumerProperties consumerProperties = bindings.getConsumerProperties(INPUT);
        // Where the binder supports extended properties, the base properties are copied onto a new
        // extended object that wraps the binder's own. Later checks then see both sets.
        if(binder(bindings, INPUT) instanceof ExtendedPropertiesBinder<?, ?, ?> binder) {
            consumerProperties = copy(consumerProperties, new ExtendedConsumerProperties<>(binder.getExtendedConsumerProperties(INPUT)));
        }
        ProducerProperties producerProperties = bindings.getProducerProperties(OUTPUT);
        if(binder(bindings, OUTPUT) instanceof ExtendedPropertiesBinder<?, ?, ?> binder) {
            producerProperties = copy(producerProperties, new ExtendedProducerProperties<>(binder.getExtendedProducerProperties(OUTPUT)));
        }
        String binderType = binderType(bindings, INPUT);
        // A final alias of the possibly reassigned consumerProperties, needed by the lambdas
        // below.
        ConsumerProperties properties = consumerProperties;
        List<ConsumerBinding> consumers = List.of(new ConsumerBinding(binderType, properties));
        List<ProducerBinding> producers = List.of(new ProducerBinding(binderType(bindings, OUTPUT), producerProperties));
        // Each validation is called in turn, and the first exception aborts start-up.
        context.getBeanProvider(ConfigurationValidation.class)
                .forEach(validation -> validation.validate(consumers, context.getBean(WorkflowProperties.class), producers));

        // orderedStream sorts the factories by their order. Factories that return null add
        // nothing.
        interceptors = context.getBeanProvider(ConsumerBindingMessageInterceptorFactory.class).orderedStream()
                .map(factory -> factory.createIfNecessary(binderType, properties)).filter(Objects::nonNull).toList();
        // Because of the &&, create runs only for factories of the input's binder type. One match
        // is enough.
        acknowledge = context.getBeanProvider(ConsumerBindingCapabilitiesFactory.class).stream()
                .anyMatch(factory -> factory.getBinderType().equals(binderType)
                        && factory.create(properties).getAcknowledgmentMode() == ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER);
        transform = context.getBeanProvider(LegacyMessageTransform.class).getIfAvailable();
    }

    private Object binder(BindingServiceProperties bindings, String binding) {
        return context.getBean(BinderFactory.class).getBinder(bindings.getBinder(binding), MessageChannel.class);
    }

    /**
     * Copies the matching bean properties of the base object onto the extended one and returns the
     * extended one.
     */
    private static <T> T copy(Object properties, T extendedProperties) {
        BeanUtils.copyProperties(properties, extendedProperties);
        return extendedProperties;
    }

    /**
     * Example: a binding with binder src and binders.src.type set to solace gives solace. With no
     * binders entry for src, it gives src. With neither a binding nor a default binder, it gives
     * null, which no factory type matches.
     */
    private static String binderType(BindingServiceProperties bindings, String binding) {
        String binder = bindings.getBinder(binding) != null ? bindings.getBinder(binding) : bindings.getDefaultBinder();
        BinderProperties binderProperties = binder == null ? null : bindings.getBinders().get(binder);
        return binderProperties != null && binderProperties.getType() != null ? binderProperties.getType() : binder;
    }

    @Override
    public void accept(Message<?> message) {
        // Read from the message as received, before the interceptors replace it.
        AcknowledgmentCallback callback = acknowledge ? StaticMessageHeaderAccessor.getAcknowledgmentCallback(message) : null;
        try {
            for(ConsumerBindingMessageInterceptor interceptor : interceptors) {
                message = interceptor.after(message);
            }
            // The transform applies last, after all interceptors.
            context.getBean(StreamBridge.class).send(OUTPUT, transform == null ? message : transform.apply(message));
        } catch(RuntimeException e) {
            // Rejects and then rethrows, so the binder also sees the failure.
            if(callback != null) {
                callback.acknowledge(AcknowledgmentCallback.Status.REJECT);
            }
            throw e;
        }
        // Accepted only once send has returned without an exception.
        if(callback != null) {
            callback.acknowledge(AcknowledgmentCallback.Status.ACCEPT);
        }
    }
}
