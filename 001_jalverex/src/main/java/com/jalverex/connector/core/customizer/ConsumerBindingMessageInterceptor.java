package com.jalverex.connector.core.customizer;

import org.springframework.messaging.Message;

/**
 * Changes each message that a consumer binding received before the workflow sends it on.
 */
public interface ConsumerBindingMessageInterceptor {
    /**
     * Receives what the previous interceptor returned; the result is passed on.
     */
    Message<?> after(Message<?> message);
}
