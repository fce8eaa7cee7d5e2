package com.jalverex.connector.core.io.provider;

import org.springframework.cloud.stream.binder.ConsumerProperties;

/**
 * Creates the {@link ConsumerBindingCapabilities} of the consumer bindings of one binder type.
 */
public interface ConsumerBindingCapabilitiesFactory {
    /**
     * Compared with equals against the consumer binding's binder type.
     */
    String getBinderType();

    ConsumerBindingCapabilities create(ConsumerProperties properties);
}
