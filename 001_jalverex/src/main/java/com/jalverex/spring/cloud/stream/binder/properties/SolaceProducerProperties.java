package com.jalverex.spring.cloud.stream.binder.properties;

/**
 * Extended producer properties of the solace binder.
 */
public class SolaceProducerProperties {
    /**
     * Bound from the producer sections; false unless set.
     */
    private boolean transacted;

    public boolean isTransacted() {
        return transacted;
    }

    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }
}
