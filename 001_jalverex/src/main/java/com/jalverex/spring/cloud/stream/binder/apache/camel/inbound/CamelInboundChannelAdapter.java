/*
 * Keeps a consumer binding's Camel route in place while the binding runs: starting adds the route
 * built for the destination with this adapter's process method as its processor, and stopping
 * stops and removes that route by its id. For each exchange, process builds a JSON payload and
 * readable headers and sends the message on.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel.inbound;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.CamelConsumerDestination;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ConsumerRouteBuilder;

import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.component.debezium.DebeziumConstants;
import org.apache.camel.component.debezium.DebeziumTypeConverter;
import org.apache.kafka.connect.data.Struct;
import org.springframework.integration.IntegrationMessageHeaderAccessor;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.MessagingException;

/**
 * Sends each exchange of a binding's Camel route on: the row (after-image, or a delete's before-image)
 * as JSON, Debezium's headers made readable, and an acknowledgment callback that fails the exchange on rejection.
 */
public class CamelInboundChannelAdapter extends MessageProducerSupport {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final CamelContext camelContext;
    private final CamelConsumerDestination consumerDestination;
    private final ConsumerRouteBuilder routeBuilder;
    private final Map<String, String> queryParameters;

    public CamelInboundChannelAdapter(CamelContext camelContext, CamelConsumerDestination consumerDestination,
            ConsumerRouteBuilder routeBuilder, Map<String, String> queryParameters) {
        this.camelContext = camelContext;
        this.consumerDestination = consumerDestination;
        this.routeBuilder = routeBuilder;
        this.queryParameters = queryParameters;
    }

    public CamelContext getCamelContext() {
        return camelContext;
    }

    public CamelConsumerDestination getConsumerDestination() {
        return consumerDestination;
    }

    @Override
    protected void doStart() {
        try {
            // The route is built on each start, so a restart gets a fresh one; any failure is
            // rethrown naming the route, and the binding does not start.
            camelContext.addRoutes(routeBuilder.build(consumerDestination, queryParameters, this::process));
        } catch(Exception e) {
            throw new IllegalStateException("Failed to start route " + consumerDestination.getCamelRouteInfo().routeId(), e);
        }
    }

    @Override
    protected void doStop() {
        String routeId = consumerDestination.getCamelRouteInfo().routeId();
        try {
            // Stopped before removal because Camel removes only stopped routes; a failure is
            // logged so that stopping the binding goes on.
            camelContext.getRouteController().stopRoute(routeId);
            camelContext.removeRoute(routeId);
        } catch(Exception e) {
            logger.warn(e, "Failed to stop route " + routeId);
        }
    }

    private void process(Exchange exchange) throws JsonProcessingException {
        org.apache.camel.Message in = exchange.getMessage();
        // A null body falls back to the before-image header; if both are null, the row is null.
        Object row = in.getBody() != null ? in.getBody() : in.getHeader(DebeziumConstants.HEADER_BEFORE);
        // A Struct becomes a map of column names to values written as JSON, such as
        // {"id":1,"item":"pear"}; any other row, null included, becomes {}.
        MessageBuilder<byte[]> message = MessageBuilder.withPayload(MAPPER.writeValueAsBytes(row instanceof Struct struct ? DebeziumTypeConverter.toMap(struct) : Map.of()));
        for(Map.Entry<String, Object> header : in.getHeaders().entrySet()) {
            // The identifier is Debezium's topic name, which means nothing on the broker
            if(header.getKey().startsWith("CamelDebezium") && !header.getKey().equals(DebeziumConstants.HEADER_IDENTIFIER)
                    && header.getValue() != null) {
                // Only non-null headers starting with CamelDebezium are copied; Struct values such
                // as a key or a before-image become JSON strings, and the rest keep their value.
                message.setHeader(header.getKey(), header.getValue() instanceof Struct struct
                        ? MAPPER.writeValueAsString(DebeziumTypeConverter.toMap(struct)) : header.getValue());
            }
        }
        // Only REJECT marks the exchange as failed; ACCEPT and REQUEUE leave it as it is.
        message.setHeader(IntegrationMessageHeaderAccessor.ACKNOWLEDGMENT_CALLBACK, (AcknowledgmentCallback) status -> {
            if(status == AcknowledgmentCallback.Status.REJECT) {
                exchange.setException(new MessagingException("Message rejected"));
            }
        });
        sendMessage(message.build());
    }
}
