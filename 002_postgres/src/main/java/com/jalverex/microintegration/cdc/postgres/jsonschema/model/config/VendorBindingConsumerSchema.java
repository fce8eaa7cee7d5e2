/*
 * Describes per-binding Postgres CDC consumer settings. Each key embeds the {{core.bindingId}}
 * placeholder to scope it to one binding, next to the binder-wide defaults in VendorBinderSchema.
 * The hidden binder field ties each binding to that pgcdc binder.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema.model.config;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolacePropertySchema;
import com.jalverex.connector.core.jsonschema.annotation.keyword.custom.SolaceSchemaVisibility;
import com.jalverex.connector.core.jsonschema.annotation.support.RootConfigSchema;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Map;

@RootConfigSchema
@JsonPropertyOrder({"destination", "slotName", "publicationName", "additionalProperties"})
@Schema(title = "Postgres CDC Configuration Properties")
public interface VendorBindingConsumerSchema {
    // Hidden, read-only and allowed only the value pgcdc, so another binder cannot be picked. The
    // default matches the pgcdc segment in the binder-specific keys.
    @Schema(
        title = "Binder",
        requiredMode = Schema.RequiredMode.REQUIRED,
        accessMode = Schema.AccessMode.READ_ONLY,
        allowableValues = "pgcdc")
    @SolacePropertySchema(
        configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.binder",
        visibility = SolaceSchemaVisibility.HIDDEN)
    default String getBinder() {
        return "pgcdc";
    }

    // The pattern demands one or more schema.table entries joined by semicolons, with no
    // whitespace anywhere. For example, sales.orders;inventory.* passes, while orders (no dot),
    // a.b; (empty trailing entry) and a. b fail. Either side of the dot may itself hold dots, so
    // a.b.c also passes, and total length is capped at 1024.
    @Schema(
        title = "Destination",
        maxLength = 1024,
        description = "A semicolon-separated list of tables using the schema.table format. To include all tables in a schema, use the asterisk wildcard (e.g., schema.*). Example: sales.orders;inventory.*;shipping.logs",
        requiredMode = Schema.RequiredMode.REQUIRED,
        pattern = "^[^;\\s]+\\.[^;\\s]+(;[^;\\s]+\\.[^;\\s]+)*$")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.bindings.{{core.bindingId}}.destination")
    String getDestination();

    // Required with no default, so every binding must name its own slot.
    @Schema(
        title = "Slot Name",
        description = "The name of the Postgres logical decoding slot created for streaming changes from a plugin.",
        requiredMode = Schema.RequiredMode.REQUIRED)
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.bindings.{{core.bindingId}}.consumer.endpoint.query-parameters.slotName")
    String getSlotName();

    @Schema(
        title = "Publication Name",
        description = "The name of the Postgres publication to read from.")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.bindings.{{core.bindingId}}.consumer.endpoint.query-parameters.publicationName")
    default String getPublicationName() {
        // Used whenever no publication name is supplied.
        return "dbz_publication";
    }

    // Like the binder-wide map, this points at the query-parameters prefix, but it is scoped to
    // this binding rather than the default consumer.
    @Schema(title = "Additional Properties", description = "Additional properties for the Postgres database.")
    @SolacePropertySchema(configurationProperty = "spring.cloud.stream.pgcdc.bindings.{{core.bindingId}}.consumer.endpoint.query-parameters")
    Map<String,String> getAdditionalProperties();
}
