/*
 * Describes the four broker connection settings as getters, which the generator lists in the order
 * given here. Each maps to a solace.java setting that SolaceJavaProperties binds.
 */
package com.jalverex.connector.core.jsonschema.model.binder.solace;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaSensitivity;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Base schema of the broker connection.
 */
@JsonPropertyOrder({"host", "msgVpn", "clientUsername", "clientPassword"})
public interface SolaceBinderBaseSchema {
    // The only required property here. The auto-configuration also stays off without
    // solace.java.host.
    @Schema(title = "Host", description = "The broker to connect to.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "solace.java.host")
    String getHost();

    @Schema(title = "Message VPN", description = "The message VPN to connect to.")
    @SolacePropertySchema(configurationProperty = "solace.java.msgVpn")
    String getMsgVpn();

    @Schema(title = "Username", description = "The user to connect with.")
    @SolacePropertySchema(configurationProperty = "solace.java.clientUsername")
    String getClientUsername();

    // Its schema carries sensitivity SECRET, while the other three keep NONE.
    @Schema(title = "Password", description = "The password to connect with.")
    @SolacePropertySchema(configurationProperty = "solace.java.clientPassword", sensitivity = SolaceSchemaSensitivity.SECRET)
    String getClientPassword();
}
