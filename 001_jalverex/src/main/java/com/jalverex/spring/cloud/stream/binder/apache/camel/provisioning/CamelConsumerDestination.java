package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import org.springframework.cloud.stream.provisioning.ConsumerDestination;

/**
 * The destination of a Camel consumer binding and the route that feeds it.
 */
public class CamelConsumerDestination implements ConsumerDestination {
    private final String name;
    private final CamelRouteInfo camelRouteInfo;

    /**
     * The name is the binding's destination, which the Debezium route uses as its table list; the
     * route id is the binding's name.
     */
    public CamelConsumerDestination(String name, CamelRouteInfo camelRouteInfo) {
        this.name = name;
        this.camelRouteInfo = camelRouteInfo;
    }

    @Override
    public String getName() {
        return name;
    }

    public CamelRouteInfo getCamelRouteInfo() {
        return camelRouteInfo;
    }

    /**
     * Identifies the Camel route of a binding.
     */
    public record CamelRouteInfo(String routeId) {
    }
}
