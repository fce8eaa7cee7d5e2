package com.jalverex.camel.support.storage;

import com.solacesystems.jcsmp.JCSMPSession;

/**
 * Where the offset store keeps its checkpoint: the broker session and the last value queue.
 */
public class SolaceLvqOffsetBackingStoreConfiguration {
    private final JCSMPSession solaceSession;
    private String lvqName;
    private boolean autoProvisionLvq;
    private long cacheFlushFrequency;

    public SolaceLvqOffsetBackingStoreConfiguration(JCSMPSession solaceSession) {
        this.solaceSession = solaceSession;
    }

    public JCSMPSession getSolaceSession() {
        return solaceSession;
    }

    public String getLvqName() {
        return lvqName;
    }

    public void setLvqName(String lvqName) {
        this.lvqName = lvqName;
    }

    public boolean isAutoProvisionLvq() {
        return autoProvisionLvq;
    }

    public void setAutoProvisionLvq(boolean autoProvisionLvq) {
        this.autoProvisionLvq = autoProvisionLvq;
    }

    public long getCacheFlushFrequency() {
        return cacheFlushFrequency;
    }

    public void setCacheFlushFrequency(long cacheFlushFrequency) {
        this.cacheFlushFrequency = cacheFlushFrequency;
    }
}
