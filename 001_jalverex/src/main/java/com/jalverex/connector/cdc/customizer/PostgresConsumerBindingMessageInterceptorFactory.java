/*
 * Supplies a header-mapping interceptor only for bindings whose binder type is pgcdc. The
 * interceptor's after hook renames each inbound message's Debezium-prefixed Camel headers to cdc_
 * names and flattens the source-metadata map into separate headers. It then builds a new message
 * with the original payload. The factory reports Integer.MIN_VALUE as its order, which under
 * Spring's ordering convention ranks it ahead of any other ordered interceptor factory. Any
 * failure while mapping surfaces as a MessagingException that wraps the cause.
 */
package com.jalverex.connector.cdc.customizer;

import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;

import java.util.Map;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.messaging.support.MessageHeaderAccessor;

/**
 * Creates {@link ConsumerBindingMessageInterceptor} for the pgcdc
 * inbound message processing pipeline
 */
public class PostgresConsumerBindingMessageInterceptorFactory implements ConsumerBindingMessageInterceptorFactory {
    @Override
    public @Nullable ConsumerBindingMessageInterceptor createIfNecessary(
            String binderType,
            ConsumerProperties consumerProperties) {
        // Comparing from the literal side means a null binder type returns null instead of
        // throwing; a null result means no interceptor for this binding.
        if(!"pgcdc".equals(binderType)) {
            return null;
        }
        // The interceptor holds no fields, so each binding gets an independent instance with no
        // shared state.
        return new Interceptor();
    }

    @Override
    public int getOrder() {
        // Highest precedence
        return Integer.MIN_VALUE;
    }


    /**
     * This class renames the message headers put by Debezium.
     * <p>
     * <p> 1. CamelDebeziumOperation -> cdc_operation
     * <p> 2. CamelDebeziumTimestamp -> cdc_timestamp
     * <p> 3. CamelDebeziumKey -> cdc_key
     * <p> 4. CamelDebeziumBefore -> cdc_before
     * <p>
     * The CamelDebeziumSourceMetadata header is flattened into separate headers.
     */
    private static class Interceptor implements ConsumerBindingMessageInterceptor {
        @Override
        public @NonNull Message<?> after(Message<?> message) {
            try {
                // All renames and the flattening mutate this single accessor, and one message is
                // built from its headers at the end.
                MessageHeaderAccessor messageHeaderAccessor = MessageHeaderAccessor.getMutableAccessor(message);

                // Each rename acts only when the old header is present, so missing headers pass
                // through untouched; e.g. CamelDebeziumOperation=c becomes cdc_operation=c and the
                // old name is gone.
                renameHeader(messageHeaderAccessor, "CamelDebeziumOperation", "cdc_operation");
                renameHeader(messageHeaderAccessor, "CamelDebeziumTimestamp", "cdc_timestamp");
                renameHeader(messageHeaderAccessor, "CamelDebeziumKey", "cdc_key");
                renameHeader(messageHeaderAccessor, "CamelDebeziumBefore", "cdc_before");

                // Flattening reads a header that no rename touches, so it gives the same result
                // whether it runs before or after the renames.
                mapCamelDebeziumSourceMetadataHeaders(messageHeaderAccessor);

                // The payload is reused as-is; only the header set is rebuilt from the accessor.
                return new GenericMessage<>(message.getPayload(), messageHeaderAccessor.getMessageHeaders());
            } catch(Exception e) {
                throw new MessagingException("Failed to map Debezium headers", e);
            }
        }

        /**
         * Map CamelDebeziumSourceMetadata header to flat headers
         * {
         * "db": ...,
         * "schema": ...,
         * "table": ...,
         * "txId": ...,
         * "lsn": ...
         * }
         * -->
         * <p> 1. cdc_db_name
         * <p> 2. cdc_schema
         * <p> 3. cdc_table_name
         * <p> 4. cdc_lsn
         * <p> 5. cdc_txId
         *
         * @param headers mutable headers of the message
         */
        private void mapCamelDebeziumSourceMetadataHeaders(MessageHeaderAccessor headers) {
            Object metadataObj = headers.getHeader("CamelDebeziumSourceMetadata");

            // Only a Map value is flattened; if the header is absent or of another type, nothing
            // is added and the original header stays.
            if(metadataObj instanceof Map<?, ?> metadata) {
                // Each key is copied only when its value is non-null, e.g. metadata {db=inventory,
                // table=orders} yields just cdc_db_name and cdc_table_name.
                if(metadata.get("db") != null) headers.setHeader("cdc_db_name", metadata.get("db"));
                if(metadata.get("schema") != null) headers.setHeader("cdc_schema", metadata.get("schema"));
                if(metadata.get("table") != null) headers.setHeader("cdc_table_name", metadata.get("table"));
                if(metadata.get("lsn") != null) headers.setHeader("cdc_lsn", metadata.get("lsn"));
                if(metadata.get("txId") != null) headers.setHeader("cdc_txId", metadata.get("txId"));

                headers.removeHeader("CamelDebeziumSourceMetadata");
            }
        }

        private void renameHeader(MessageHeaderAccessor headers, String oldKey, String newKey) {
            // A header with a null value is treated as absent, and an existing header under newKey
            // is overwritten by setHeader.
            Object value = headers.getHeader(oldKey);
            if(value != null) {
                headers.setHeader(newKey, value);
                headers.removeHeader(oldKey);
            }
        }

    }
}
