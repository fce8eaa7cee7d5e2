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
import org.springframework.cloud.stream.binder.Binder;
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
 * Feeds producer binding output-0 from consumer binding input-0, as the function that the
 * programs bind to input-0. Before the bindings start, every
 * {@link ConfigurationValidation} checks them. Each message then passes through the interceptors
 * made for the consumer's binder type, in their factories' order, and through the legacy transform
 * where it is enabled; where the binder type asks for it, the message's acknowledgment callback is
 * accepted once output-0 took the message and rejected where that failed.
 */
public class Workflow implements SmartInitializingSingleton, Consumer<Message<?>> {
    public static final String INPUT = "input-0";
    public static final String OUTPUT = "output-0";
    private final ApplicationContext context;
    private List<ConsumerBindingMessageInterceptor> interceptors;
    private boolean acknowledge;
    private LegacyMessageTransform transform;
    private StreamBridge streamBridge;

    public Workflow(ApplicationContext context) {
        this.context = context;
    }

    @Override
    public void afterSingletonsInstantiated() {
        BindingServiceProperties bindings = context.getBean(BindingServiceProperties.class);
        BinderFactory binderFactory = context.getBean(BinderFactory.class);
        Binder<?, ?, ?> consumerBinder = binderFactory.getBinder(bindings.getBinder(INPUT), MessageChannel.class);
        ConsumerProperties consumerProperties = bindings.getConsumerProperties(INPUT);
        if(consumerBinder instanceof ExtendedPropertiesBinder<?, ?, ?> extended) {
            ExtendedConsumerProperties<?> properties = new ExtendedConsumerProperties<>(extended.getExtendedConsumerProperties(INPUT));
            BeanUtils.copyProperties(consumerProperties, properties);
            consumerProperties = properties;
        }
        Binder<?, ?, ?> producerBinder = binderFactory.getBinder(bindings.getBinder(OUTPUT), MessageChannel.class);
        ProducerProperties producerProperties = bindings.getProducerProperties(OUTPUT);
        if(producerBinder instanceof ExtendedPropertiesBinder<?, ?, ?> extended) {
            ExtendedProducerProperties<?> properties = new ExtendedProducerProperties<>(extended.getExtendedProducerProperties(OUTPUT));
            BeanUtils.copyProperties(producerProperties, properties);
            producerProperties = properties;
        }
        String binderType = binderType(bindings, INPUT);
        List<ConsumerBinding> consumers = List.of(new ConsumerBinding(binderType, consumerProperties));
        List<ProducerBinding> producers = List.of(new ProducerBinding(binderType(bindings, OUTPUT), producerProperties));
        WorkflowProperties workflowProperties = context.getBean(WorkflowProperties.class);
        context.getBeanProvider(ConfigurationValidation.class).forEach(validation -> validation.validate(consumers, workflowProperties, producers));

        ConsumerProperties properties = consumerProperties;
        interceptors = context.getBeanProvider(ConsumerBindingMessageInterceptorFactory.class).orderedStream()
                .map(factory -> factory.createIfNecessary(binderType, properties)).filter(Objects::nonNull).toList();
        acknowledge = context.getBeanProvider(ConsumerBindingCapabilitiesFactory.class).stream()
                .filter(factory -> factory.getBinderType().equals(binderType))
                .anyMatch(factory -> factory.create(properties).getAcknowledgmentMode() == ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER);
        transform = context.getBeanProvider(LegacyMessageTransform.class).getIfAvailable();
        streamBridge = context.getBean(StreamBridge.class);
    }

    private static String binderType(BindingServiceProperties bindings, String binding) {
        String binder = Objects.requireNonNullElse(bindings.getBinder(binding), bindings.getDefaultBinder());
        BinderProperties binderProperties = binder == null ? null : bindings.getBinders().get(binder);
        return binderProperties != null && binderProperties.getType() != null ? binderProperties.getType() : binder;
    }

    @Override
    public void accept(Message<?> message) {
        AcknowledgmentCallback callback = acknowledge ? StaticMessageHeaderAccessor.getAcknowledgmentCallback(message) : null;
        try {
            for(ConsumerBindingMessageInterceptor interceptor : interceptors) {
                message = interceptor.after(message);
            }
            if(transform != null) {
                message = transform.apply(message);
            }
            streamBridge.send(OUTPUT, message);
        } catch(RuntimeException e) {
            if(callback != null) {
                callback.acknowledge(AcknowledgmentCallback.Status.REJECT);
            }
            throw e;
        }
        if(callback != null) {
            callback.acknowledge(AcknowledgmentCallback.Status.ACCEPT);
        }
    }
}
