package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import java.util.Map;

import org.apache.camel.Processor;
import org.apache.camel.RoutesBuilder;

/**
 * Builds the Camel route that feeds a consumer binding's processor from its destination.
 */
public interface ConsumerRouteBuilder {
    /**
     * Called on each start of the adapter; the processor receives every exchange the route passes
     * on.
     */
    RoutesBuilder build(CamelConsumerDestination destination, Map<String, String> queryParameters, Processor processor);
}
