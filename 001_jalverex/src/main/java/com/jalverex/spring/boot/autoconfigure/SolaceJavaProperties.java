/*
 * Binds the solace.java settings. Each is null until configured, and the auto-configuration copies
 * only the ones that are set.
 */
package com.jalverex.spring.boot.autoconfigure;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Broker connection settings.
 */
@ConfigurationProperties("solace.java")
public class SolaceJavaProperties {
    /**
     * Must be set for the auto-configuration to load at all.
     */
    private String host;
    /**
     * Copied under the key vpn.
     */
    private String msgVpn;
    private String clientUsername;
    /**
     * The schema marks this setting SECRET.
     */
    private String clientPassword;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getMsgVpn() {
        return msgVpn;
    }

    public void setMsgVpn(String msgVpn) {
        this.msgVpn = msgVpn;
    }

    public String getClientUsername() {
        return clientUsername;
    }

    public void setClientUsername(String clientUsername) {
        this.clientUsername = clientUsername;
    }

    public String getClientPassword() {
        return clientPassword;
    }

    public void setClientPassword(String clientPassword) {
        this.clientPassword = clientPassword;
    }
}
