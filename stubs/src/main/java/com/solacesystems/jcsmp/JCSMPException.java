// Stand-in for the message broker's Java client: this is not the real client.
package com.solacesystems.jcsmp;

/**
 * Failure reported by the stand-in broker.
 */
public class JCSMPException extends Exception {
    public JCSMPException(String message, Throwable cause) {
        super(message, cause);
    }
}
