/*
 * Binds the solace.pgcdc.checkpoint.* settings: nested client properties for the fallback session,
 * the queue name, whether to auto-provision it, and a cache flush frequency that defaults to 3000.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel;

import com.jalverex.spring.boot.autoconfigure.SolaceJavaProperties;

import java.util.Objects;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("solace.pgcdc.checkpoint")
public class CheckpointProperties {
    /**
     * Created eagerly so nested solace.* properties bind into it and getSolace never returns null.
     */
    private SolaceJavaProperties solace = new SolaceJavaProperties();


    private String lvqName;
    private boolean autoProvisionLvq = false;
    private long cacheFlushFrequency = 3000L;

    public CheckpointProperties() {
    }

    public SolaceJavaProperties getSolace() {
        return solace;
    }

    public String getLvqName() {
        return lvqName;
    }

    public void setLvqName(String lvqName) {
        // A null name fails binding with NullPointerException; if the property is never set, this
        // setter is not called and the name stays null.
        Objects.requireNonNull(lvqName, "Queue name must be specified");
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
