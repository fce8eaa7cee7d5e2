/*
 * Sends error messages to one logging routine by two paths: a Consumer bean and a service
 * activator on the global errorChannel. Both paths log the failed message's headers with the
 * Debezium before-image removed.
 */
package com.jalverex.microintegration.cdc.postgres;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.messaging.support.ErrorMessage;

@Configuration
public class ErrorHandlingConfig {
    private static final Logger log = LoggerFactory.getLogger(ErrorHandlingConfig.class);

    // Define a bean for the custom error handler
    @Bean
    public Consumer<ErrorMessage> customErrorHandler() {
        return this::handleError;
    }

    @ServiceActivator(inputChannel = "errorChannel")
    public void globalErrorChannelHandler(ErrorMessage errorMessage) {
        handleError(errorMessage);
    }

    private void handleError(ErrorMessage errorMessage) {
        Message<?> originalMessage = errorMessage.getOriginalMessage();
        // With assertions disabled, a null original message is not stopped here and the next
        // header read throws NullPointerException.
        assert originalMessage != null;

        // Extract headers from the original message
        MessageHeaders messageHeaders = originalMessage.getHeaders();

        // Do not print debezium 'before' header
        Map<String, Object> mutableHeadersMap = new HashMap<>(messageHeaders);
        // MessageHeaders is immutable, hence the HashMap copy. Both the raw and the renamed before
        // headers are removed, so the before-image is excluded whether or not the interceptor ran.
        mutableHeadersMap.remove("CamelDebeziumBefore");
        mutableHeadersMap.remove("cdc_before");

        // Log the error along with the headers
        log.error("Error processing message: Headers: {}", mutableHeadersMap, errorMessage.getPayload());
    }
}
