/*
 * Active only when solace.java.host is set. Copies the bound connection settings into a
 * JCSMPProperties object and passes it to the session factory bean.
 */
package com.jalverex.spring.boot.autoconfigure;

import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.SpringJCSMPFactory;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

/**
 * Provides the broker's session factory where solace.java.host is set.
 */
@AutoConfiguration
@ConditionalOnProperty(prefix = "solace.java", name = "host")
@EnableConfigurationProperties(SolaceJavaProperties.class)
public class SolaceJavaAutoConfiguration {
    private final SolaceJavaProperties properties;

    public SolaceJavaAutoConfiguration(SolaceJavaProperties properties) {
        this.properties = properties;
    }

    /**
     * Builds a new object on every call. Example: with host and username set and the rest unset,
     * the object holds just those two keys.
     */
    public JCSMPProperties getJCSMPProperties() {
        JCSMPProperties jcsmpProperties = new JCSMPProperties();
        putIfSet(jcsmpProperties, "host", properties.getHost());
        putIfSet(jcsmpProperties, "vpn", properties.getMsgVpn());
        putIfSet(jcsmpProperties, "username", properties.getClientUsername());
        putIfSet(jcsmpProperties, "password", properties.getClientPassword());
        return jcsmpProperties;
    }

    /**
     * Null values are left out rather than stored.
     */
    private static void putIfSet(JCSMPProperties jcsmpProperties, String key, String value) {
        if(value != null) {
            jcsmpProperties.setProperty(key, value);
        }
    }

    /**
     * The factory gets the properties that getJCSMPProperties builds fresh for this call.
     */
    @Bean
    public SpringJCSMPFactory springJCSMPFactory() {
        return new SpringJCSMPFactory(getJCSMPProperties(), null);
    }
}
