package com.jalverex.connector.cdc.customizer;

import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilities;
import com.jalverex.connector.core.io.provider.ConsumerBindingCapabilitiesFactory;

import org.springframework.cloud.stream.binder.ConsumerProperties;

/**
 * Customization of {@link ConsumerBindingCapabilities} for pgcdc binding.
 */
public class PostgresConsumerBindingCapabilitiesFactory implements ConsumerBindingCapabilitiesFactory {
    @Override
    public String getBinderType() {
        // Must match the binder type string checked by the interceptor factory and the
        // configuration validator; all three compare against "pgcdc".
        return "pgcdc";
    }

    /**
     * Creates the capabilities of a pgcdc consumer binding.
     *
     * @return consumer binding capabilities
     */
    public ConsumerBindingCapabilities create(ConsumerProperties properties) {
        return new PostgresConsumerBindingCapabilities(properties);
    }

    /**
     * Holds only the binding name; the acknowledgment mode is fixed for every pgcdc binding.
     */
    private static final class PostgresConsumerBindingCapabilities implements ConsumerBindingCapabilities {
        private final String bindingName;

        public PostgresConsumerBindingCapabilities(ConsumerProperties properties) {
            // Read once at creation, so later changes to the properties object are not seen.
            this.bindingName = properties.getBindingName();
        }

        @Override
        public String getBindingName() {
            return bindingName;
        }

        @Override
        public ConsumerAckMode getAcknowledgmentMode() {
            // Acknowledgment is done through a callback passed in the message headers
            return ConsumerAckMode.CLIENT_ACK_BY_CALLBACK_HEADER;
        }
    }
}
