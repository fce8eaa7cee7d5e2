/*
 * Turns a consumer destination and its query parameters into a Debezium PostgreSQL route. The
 * parameters become endpoint options once the skipDeleteEvents flag is taken out and the file
 * options are normalized, and the table list, offset store and topic prefix are then set. The
 * route filters exchanges before passing them to the processor.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning;

import com.jalverex.camel.support.storage.SolaceLvqOffsetBackingStore;
import com.jalverex.spring.cloud.stream.binder.apache.camel.FileUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.camel.Processor;
import org.apache.camel.RoutesBuilder;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.debezium.DebeziumConstants;

/**
 * Routes from a debezium-postgres endpoint whose table include list is the destination and whose
 * offsets go to the checkpoint store; drops deletes while skipDeleteEvents is true, and tombstones.
 */
public class DebeziumConsumerRouteBuilder implements ConsumerRouteBuilder {
    private static final List<String> FILE_OPTIONS = List.of("databaseSslcert", "databaseSslkey", "databaseSslrootcert");

    @Override
    public RoutesBuilder build(CamelConsumerDestination destination, Map<String, String> queryParameters, Processor processor) {
        String routeId = destination.getCamelRouteInfo().routeId();
        Map<String, Object> options = new LinkedHashMap<>(queryParameters);
        // Removed so it is not passed as an endpoint option; only "false", in any case, turns
        // skipping off, so an absent flag (String.valueOf gives "null"), "no" and "true" all skip.
        boolean skipDeleteEvents = !"false".equalsIgnoreCase(String.valueOf(options.remove("skipDeleteEvents")));
        FILE_OPTIONS.forEach(option -> options.computeIfPresent(option, (key, value) -> FileUtils.normalizePath(value.toString())));
        // A destination of public.t_a;public.t_b becomes public.t_a,public.t_b.
        options.put("tableIncludeList", destination.getName().replace(';', ','));
        options.put("offsetStorage", SolaceLvqOffsetBackingStore.class.getName());
        // Kept when the parameters set it; otherwise it is the route id.
        options.putIfAbsent("topicPrefix", routeId);
        return new RouteBuilder() {
            @Override
            public void configure() {
                from(getContext().getEndpoint("debezium-postgres:" + routeId, options)).routeId(routeId)
                        .filter(exchange -> {
                            Object operation = exchange.getMessage().getHeader(DebeziumConstants.HEADER_OPERATION);
                            // Exchanges without an operation header are dropped, and so are "d"
                            // ones while skipping is on.
                            return operation != null && !(skipDeleteEvents && "d".equals(operation));
                        })
                        .process(processor);
            }
        };
    }
}
