/*
 * Checks the schema document that ConfigSchemaGenerator builds from the classes of this package's
 * model.config sub-package, reading the binder and consumer schemas by root name and by JSON
 * Pointer paths, and checks that the package com.jalverex.none gives an empty document.
 */
package com.jalverex.microintegration.cdc.postgres.jsonschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.jalverex.connector.core.jsonschema.ConfigSchemaGenerator;

import org.junit.jupiter.api.Test;

class ConfigSchemaGeneratorTest {
    @Test
    void printsTheRootSchemasWithTheirMappedProperties() {
        JsonNode document = ConfigSchemaGenerator.generate(getClass().getPackageName() + ".model.config");
        JsonNode binder = document.get("VendorBinderSchema");
        assertEquals("SINGLETON", binder.get("repeatability").asText());
        // Matching the quoted name in the array's JSON text keeps the check independent of the
        // order of the required entries.
        assertTrue(binder.get("required").toString().contains("\"lvqName\""));
        assertEquals("spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.databaseHostname",
                binder.at("/properties/databaseHostname/configurationProperty").asText());
        // oneOf/1 is the second authentication choice; joining the choice count, sensitivity and
        // media type in one string shows all three when the assertion fails.
        JsonNode certificate = binder.at("/properties/authentication/oneOf/1/properties/databaseSslcert");
        assertEquals("2 SECRET application/octet-stream", binder.at("/properties/authentication/oneOf").size() + " "
                + certificate.get("sensitivity").asText() + " " + certificate.get("contentMediaType").asText());
        JsonNode consumer = document.at("/VendorBindingConsumerSchema/properties");
        assertEquals("true HIDDEN pgcdc", consumer.at("/binder/readOnly").asText() + " " + consumer.at("/binder/visibility").asText()
                + " " + consumer.at("/binder/const").asText());
        assertEquals(1024, consumer.at("/destination/maxLength").asInt());
        // The pattern takes semicolon-separated names of the form a.b with no whitespace:
        // "s.t;u.v" matches, while "s.t;" and "s" do not.
        assertEquals("^[^;\\s]+\\.[^;\\s]+(;[^;\\s]+\\.[^;\\s]+)*$", consumer.at("/destination/pattern").asText());
        assertTrue(ConfigSchemaGenerator.generate("com.jalverex.none").isEmpty());
    }
}
