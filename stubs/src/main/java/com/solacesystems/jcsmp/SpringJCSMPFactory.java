// Stand-in for the message broker's Java client: this is not the real client.
package com.solacesystems.jcsmp;

import java.nio.file.Path;

/**
 * Creates sessions on the stand-in broker named by the properties' host folder.
 */
public class SpringJCSMPFactory {
    private final JCSMPProperties properties;

    public SpringJCSMPFactory(JCSMPProperties properties, Object context) {
        this.properties = properties;
    }

    public JCSMPSession createSession() {
        return new JCSMPSession(Path.of(properties.getProperty("host", "")));
    }
}
