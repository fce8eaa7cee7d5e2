package com.jalverex.connector.core.customizer;

import org.springframework.cloud.stream.binder.ProducerProperties;

/**
 * A producer binding of the workflow: its binder type and properties, extended ones included.
 */
public class ProducerBinding {
    /**
     * The binder's configured type, or the binder name where no type is set; may be null.
     */
    private final String binderType;
    /**
     * An ExtendedProducerProperties where the binder supports extended properties.
     */
    private final ProducerProperties properties;

    public ProducerBinding(String binderType, ProducerProperties properties) {
        this.binderType = binderType;
        this.properties = properties;
    }

    public String getBinderType() {
        return binderType;
    }

    public ProducerProperties getProperties() {
        return properties;
    }
}
