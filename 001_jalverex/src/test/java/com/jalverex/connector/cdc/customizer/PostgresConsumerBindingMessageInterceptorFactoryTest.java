package com.jalverex.connector.cdc.customizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.MessageHeaders;

class PostgresConsumerBindingMessageInterceptorFactoryTest {
    private final PostgresConsumerBindingMessageInterceptorFactory factory = new PostgresConsumerBindingMessageInterceptorFactory();

    private MessageHeaders intercept(Object metadata) {
        return factory.createIfNecessary("pgcdc", new ConsumerProperties()).after(MessageBuilder.withPayload("{}")
                .setHeader("CamelDebeziumOperation", "u").setHeader("CamelDebeziumSourceMetadata", metadata).build()).getHeaders();
    }

    @Test
    void renamesAndFlattensDebeziumHeadersOfPgcdcBindings() {
        MessageHeaders headers = intercept(Map.of("schema", "public", "table", "orders", "lsn", 42L));
        assertEquals("u", headers.get("cdc_operation"));
        assertEquals("public", headers.get("cdc_schema"));
        assertEquals(42L, headers.get("cdc_lsn"));
        assertFalse(headers.containsKey("cdc_db_name") || headers.containsKey("CamelDebeziumOperation") || headers.containsKey("CamelDebeziumSourceMetadata"));
        assertEquals("text", intercept("text").get("CamelDebeziumSourceMetadata"));
        assertNull(factory.createIfNecessary("solace", new ConsumerProperties()));
    }
}
