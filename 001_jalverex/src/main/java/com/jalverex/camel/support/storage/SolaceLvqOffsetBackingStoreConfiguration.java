package com.jalverex.camel.support.storage;

import com.jalverex.spring.cloud.stream.binder.apache.camel.CheckpointProperties;
import com.solacesystems.jcsmp.JCSMPSession;

/**
 * Where the offset store keeps its checkpoint: the checkpoint settings and the broker session.
 */
public class SolaceLvqOffsetBackingStoreConfiguration extends CheckpointProperties {
    /**
     * Fixed at construction; the checkpoint settings come from CheckpointProperties.
     */
    private final JCSMPSession solaceSession;

    public SolaceLvqOffsetBackingStoreConfiguration(JCSMPSession solaceSession) {
        this.solaceSession = solaceSession;
    }

    public JCSMPSession getSolaceSession() {
        return solaceSession;
    }
}
