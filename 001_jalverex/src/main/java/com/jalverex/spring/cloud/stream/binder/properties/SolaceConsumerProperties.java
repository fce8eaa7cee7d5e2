package com.jalverex.spring.cloud.stream.binder.properties;

/**
 * Extended consumer properties of the solace binder.
 */
public class SolaceConsumerProperties {
    /**
     * Most messages taken from the queue at a time.
     */
    private int batchMaxSize = 255;

    public int getBatchMaxSize() {
        return batchMaxSize;
    }

    /**
     * Zero takes nothing from the queue; a negative value makes each poll fail and be logged.
     */
    public void setBatchMaxSize(int batchMaxSize) {
        this.batchMaxSize = batchMaxSize;
    }
}
