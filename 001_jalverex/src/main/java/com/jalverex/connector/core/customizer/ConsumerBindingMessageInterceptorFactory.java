package com.jalverex.connector.core.customizer;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.core.Ordered;

/**
 * Creates the interceptor of a consumer binding where its binder type needs one; the workflow
 * applies the interceptors in the factories' order.
 */
public interface ConsumerBindingMessageInterceptorFactory extends Ordered {
    /**
     * Returns null where no interceptor is needed; the workflow drops nulls.
     */
    ConsumerBindingMessageInterceptor createIfNecessary(String binderType, ConsumerProperties consumerProperties);
}
