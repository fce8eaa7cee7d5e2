package com.jalverex.connector.core.customizer;

import org.springframework.cloud.stream.binder.ConsumerProperties;

/**
 * A consumer binding of the workflow: its binder type and properties, extended ones included.
 */
public class ConsumerBinding {
    /**
     * The binder's configured type, or the binder name where no type is set; may be null.
     */
    private final String binderType;
    /**
     * An ExtendedConsumerProperties where the binder supports extended properties.
     */
    private final ConsumerProperties properties;

    public ConsumerBinding(String binderType, ConsumerProperties properties) {
        this.binderType = binderType;
        this.properties = properties;
    }

    public String getBinderType() {
        return binderType;
    }

    public ConsumerProperties getProperties() {
        return properties;
    }
}
