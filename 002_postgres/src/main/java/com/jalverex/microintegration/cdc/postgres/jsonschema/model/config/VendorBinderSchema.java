/*
 * Describes the binder-wide Postgres CDC settings as a schema built from annotated getters. Each
 * getter's @Schema gives its title, requirement and constraints, and @SolacePropertySchema maps
 * the value to a configuration key. The database and authentication keys sit under the pgcdc
 * binder's default consumer query-parameters, so they apply across bindings, while the checkpoint
 * queue keys use their own prefix. Authentication is a choice between the two nested interfaces,
 * and those interfaces carry the keys for credentials and certificates.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.github.imifou.jsonschema.module.addon.annotation.JSData;
import com.github.imifou.jsonschema.module.addon.annotation.JsonSchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaSensitivity;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

/**
 * Singleton repeatability sets this schema apart from the per-binding consumer schema. The
 * property order below fixes the serialized order, so lvqName and autoProvisionLvq come last even
 * though they are declared first.
 */
@RootConfigSchema(repeatability = RootConfigSchema.Repeatability.SINGLETON)
@Schema(title = "Postgres CDC Configuration Properties")
@JsonPropertyOrder({"databaseHostname", "databasePort", "databaseDbName", "skipDeleteEvents", "authentication", "additionalProperties", "lvqName", "autoProvisionLvq"})
public interface VendorBinderSchema {
    // This field is required and has no default, so the checkpoint queue must always be named. Its
    // key lives outside the spring.cloud.stream.pgcdc prefix that the database fields use.
    @Schema(title = "Checkpoint Queue", description = "The name of the Last Value Queue to use as checkpoint storage.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "solace.pgcdc.checkpoint.lvqName")
    String getLvqName();

    @Schema(title = "Auto Create Checkpoint Queue", description = "Automatically create the checkpoint queue if it does not exist.")
    @SolacePropertySchema(configurationProperty = "solace.pgcdc.checkpoint.autoProvisionLvq")
    default boolean getAutoProvisionLvq() {
        // Off unless set, so a checkpoint queue that does not exist is not created automatically.
        return false;
    }

    @Schema(title = "Database Hostname", description = "The hostname of the Postgres database server.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseHostname")
    String getDatabaseHostname();

    // Typed as String rather than a number, so the schema itself places no numeric range on the
    // port.
    @Schema(title = "Database Port", description = "The port of the Postgres database server.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databasePort")
    String getDatabasePort();

    @Schema(title = "Database Name", description = "The name of the Postgres database.", requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseDbName")
    String getDatabaseDbName();

    @Schema(title = "Skip Delete Events", description = "Skip the processing of delete events from the database change stream.")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.skipDeleteEvents")
    default boolean getSkipDeleteEvents() {
        // Defaults to true, so delete events are skipped unless this is set to false.
        return true;
    }

    // No configuration key is given here. The value is one of the two nested interfaces below, and
    // their getters carry the keys that are written.
    @Schema(title = "Authentication", description = "The authentication scheme to use when connecting to Postgres." , oneOf = {BasicAuthentication.class, ClientCertificateAuthentication.class}, requiredMode = Schema.RequiredMode.REQUIRED)
    Object getAuthentication();

    // Maps to the query-parameters prefix itself rather than to one key beneath it. The named
    // database fields above each extend this same prefix.
    @Schema(title = "Additional Properties", description = "Additional properties for the Postgres database.")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters")
    Map<String,String> getAdditionalProperties();

    @Schema(title = "Basic Authentication")
    @JsonPropertyOrder({"databaseUser", "databasePassword"})
    public interface BasicAuthentication {
        // Required, like the password below. Both authentication choices write to the same
        // databaseUser and databasePassword keys.
        @Schema(title = "Username", description = "The user to authenticate with the Postgres database.", requiredMode = Schema.RequiredMode.REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseUser")
        String getDatabaseUser();

        // Marked with secret sensitivity, as are the password, certificate, key and key-password
        // fields in the certificate option.
        @Schema(title = "Password", description = "The password to authenticate with the Postgres database.", requiredMode = Schema.RequiredMode.REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databasePassword", sensitivity = SolaceSchemaSensitivity.SECRET)
        String getDatabasePassword();
    }

    @Schema(title = "Client Certificate Authentication")
    @JsonPropertyOrder({"databaseUser", "databasePassword", "databaseSslmode", "databaseSslcert", "databaseSslkey", "databaseSslpassword", "databaseSslrootcert"})
    public interface ClientCertificateAuthentication {
        // The getter name differs from the basic option, yet it writes the same databaseUser key,
        // so either choice fills the one setting.
        @Schema(title = "Username", description = "The user to authenticate with the Postgres database.", requiredMode = Schema.RequiredMode.REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseUser")
        String getDatabaseCertUser();

        // Unlike in the basic option, this password is not required, while the certificate and
        // private key below are.
        @Schema(title = "Password", description = "The password to authenticate with the Postgres database.")
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databasePassword", sensitivity = SolaceSchemaSensitivity.SECRET)
        String getDatabaseCertPassword();

        // Restricted to the six Postgres sslmode values listed; any other string fails the
        // allowed-values check.
        @Schema(title = "Database SSL mode",
            description ="The SSL mode to use during authentication with the Postgres database.",
            allowableValues = {"disable", "allow", "prefer", "require", "verify-ca", "verify-full"},
            requiredMode = Schema.RequiredMode.REQUIRED)
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseSslmode")
        String getDatabaseSslmode();

        // The file format together with an octet-stream contentMediaType marks this value as file
        // content. The same pair appears on the private key and the root certificate.
        @Schema(title = "Client certificate", description = "The SSL Certificate for the client.", format = "file", requiredMode = Schema.RequiredMode.REQUIRED)
        @JsonSchema(metadata = @JSData(key = "contentMediaType", value = "application/octet-stream"))
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseSslcert", sensitivity = SolaceSchemaSensitivity.SECRET)
        String getDatabaseSslcert();

        @Schema(title = "Client private key", description = "The SSL private key for the client.", format = "file", requiredMode = Schema.RequiredMode.REQUIRED)
        @JsonSchema(metadata = @JSData(key = "contentMediaType", value = "application/octet-stream"))
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseSslkey", sensitivity = SolaceSchemaSensitivity.SECRET)
        String getDatabaseSslkey();

        // Not required, unlike the certificate, private key and root certificate around it.
        @Schema(title = "Private key password", description = "The database SSL password to authenticate with the Postgres database.")
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseSslpassword", sensitivity = SolaceSchemaSensitivity.SECRET)
        String getDatabaseSslpassword();

        // Required, so the certificate option always needs a root certificate for validating the
        // server, whatever sslmode is chosen.
        @Schema(title = "SSL Root Certificate", description = "The database SSL root certificate against which the server is validated.", format = "file", requiredMode = Schema.RequiredMode.REQUIRED)
        @JsonSchema(metadata = @JSData(key = "contentMediaType", value = "application/octet-stream"))
        @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseSslrootcert", sensitivity = SolaceSchemaSensitivity.SECRET)
        String getDatabaseSslrootcert();
    }
}
