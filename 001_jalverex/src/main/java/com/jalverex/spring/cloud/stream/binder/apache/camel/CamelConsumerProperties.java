package com.jalverex.spring.cloud.stream.binder.apache.camel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extended consumer properties of the pgcdc binder: the options of the binding's Camel endpoint.
 */
public class CamelConsumerProperties {
    private final Endpoint endpoint = new Endpoint();

    public Endpoint getEndpoint() {
        return endpoint;
    }

    /**
     * The Camel endpoint of a binding.
     */
    public static class Endpoint {
        private final Map<String, String> queryParameters = new LinkedHashMap<>();

        public Map<String, String> getQueryParameters() {
            return queryParameters;
        }
    }
}
