// Stand-in for the message broker's Java client: this is not the real client.
package com.solacesystems.jcsmp;

import java.util.Properties;

/**
 * Connection settings; the stand-in reads only "host", the folder that holds the broker's destinations.
 */
public class JCSMPProperties extends Properties {
}
