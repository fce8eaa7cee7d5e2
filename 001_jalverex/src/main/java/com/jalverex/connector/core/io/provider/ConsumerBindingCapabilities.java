package com.jalverex.connector.core.io.provider;

/**
 * What a consumer binding can do, as the workflow needs to know it.
 */
public interface ConsumerBindingCapabilities {
    String getBindingName();

    /**
     * The workflow acknowledges only when this is CLIENT_ACK_BY_CALLBACK_HEADER.
     */
    ConsumerAckMode getAcknowledgmentMode();

    /**
     * How the workflow acknowledges the messages of a consumer binding.
     */
    enum ConsumerAckMode {
        // The workflow acknowledges the message's acknowledgment-callback header once sent
        CLIENT_ACK_BY_CALLBACK_HEADER
    }
}
