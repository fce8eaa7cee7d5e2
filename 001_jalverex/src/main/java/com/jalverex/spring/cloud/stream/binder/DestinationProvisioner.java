/*
 * Turns binding names into destinations without any broker-side work: a producer destination
 * answers the given name both as its name and for every partition, and a consumer destination
 * answers the same name, with group and properties unused. The Solace and Camel binders both hand
 * it to their superclass.
 */
package com.jalverex.spring.cloud.stream.binder;

import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.binder.ProducerProperties;
import org.springframework.cloud.stream.provisioning.ConsumerDestination;
import org.springframework.cloud.stream.provisioning.ProducerDestination;
import org.springframework.cloud.stream.provisioning.ProvisioningProvider;

/**
 * Provisions the destinations of the binders by their names.
 */
public class DestinationProvisioner<C extends ConsumerProperties, P extends ProducerProperties> implements ProvisioningProvider<C, P> {
    @Override
    public ProducerDestination provisionProducerDestination(String name, P properties) {
        return new ProducerDestination() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getNameForPartition(int partition) {
                // Any partition index maps to the unpartitioned name, so partition 3 of orders is
                // still orders.
                return name;
            }
        };
    }

    @Override
    public ConsumerDestination provisionConsumerDestination(String name, String group, C properties) {
        return () -> name;
    }
}
