/*
 * The constructor creates the test's tables. start launches the program with the test's slot,
 * publication and destination plus any extra settings, captures each started context through a run
 * listener, and waits for the slot to become active. await reads the cdc-postgres queue of the
 * broker kept in a temporary directory. cleanUp closes every context, waits for the slot to be
 * released, and drops the slot, tables and publication. The tests check payloads and cdc headers,
 * resumption from the checkpoint, health details, a rejected XML setting and the log of a failed
 * delete.
 */
package com.jalverex.microintegration.cdc.postgres;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.SpringJCSMPFactory;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.camel.CamelContext;
import org.apache.camel.component.debezium.postgres.DebeziumPostgresEndpoint;
import org.apache.camel.component.debezium.postgres.configuration.PostgresConnectorEmbeddedDebeziumConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

// Runs the CDC program against the local PostgreSQL, each test on two tables and a slot of its own
@ExtendWith(OutputCaptureExtension.class)
class CdcPostgresMicroIntegrationTest {
    /**
     * Default-section endpoint parameters, which binding-section ones override.
     */
    private static final String PARAMETERS = "--spring.cloud.stream.pgcdc.default.consumer.endpoint.query-parameters.";
    /**
     * Lowercase hex after a letter, so it works unquoted as a table, slot and publication name;
     * 3f2a9c0b-1d4e-... gives t3f2a9c0b1d4e.
     */
    private final String name = "t" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    /**
     * JUnit makes a new instance per test by default, so each test gets its own connection and
     * name.
     */
    private final Connection database = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
    private final List<ConfigurableApplicationContext> contexts = new ArrayList<>();
    private final PreparedStatement active = database.prepareStatement("select 1 from pg_replication_slots where slot_name = ? and active");
    @TempDir
    Path broker;

    CdcPostgresMicroIntegrationTest() throws Exception {
        // Full replica identity on _a only, so an update there carries the old row, which the
        // cdc_before check below relies on.
        sql("create table %1$s_a (id int primary key, item text); create table %1$s_b (id int primary key, item text);"
                + "alter table %1$s_a replica identity full");
        active.setString(1, name);
    }

    private void sql(String statements) throws Exception {
        database.createStatement().execute(statements.formatted(name));
    }

    private ConfigurableApplicationContext start(String... settings) throws Exception {
        String bindingParameters = "--spring.cloud.stream.pgcdc.bindings.input-0.consumer.endpoint.query-parameters.";
        // The destination lists both tables separated by ';', and the extra settings come last.
        String[] args = Stream.concat(Stream.of("--solace.java.host=" + broker, "--server.port=0",
                "--spring.cloud.stream.bindings.input-0.destination=public.%1$s_a;public.%1$s_b".formatted(name),
                bindingParameters + "slotName=" + name, bindingParameters + "publicationName=" + name,
                PARAMETERS + "publicationAutocreateMode=filtered"), Stream.of(settings)).toArray(String[]::new);
        // The listener sees every context started in this test, restarts included, so the last one
        // is returned.
        SpringApplication.withHook(application -> new SpringApplicationRunListener() {
            @Override
            public void started(ConfigurableApplicationContext context, Duration timeTaken) {
                contexts.add(context);
            }
        }, () -> CdcPostgresMicroIntegration.main(args));
        // Streaming has begun once the slot is active
        for(int i = 0; i < 200 && !active.executeQuery().next(); i++) {
            Thread.sleep(100);
        }
        // After at most 200 checks, about 20 s, the latest context is returned even if the slot
        // never became active.
        return contexts.get(contexts.size() - 1);
    }

    private List<JCSMPSession.Message> await(int count) throws Exception {
        // A session of its own for each call, pointed at the same directory as the program.
        JCSMPProperties properties = new JCSMPProperties();
        properties.setProperty("host", broker.toString());
        JCSMPSession session = new SpringJCSMPFactory(properties, null).createSession();
        // Up to 300 checks, about 30 s, for the queue file to exist and hold count messages; tests
        // ask for one more than they expect, such as 5 for 4, so the full wait runs and any extra
        // message would show up.
        for(int i = 0; i < 300 && !(Files.exists(broker.resolve("cdc-postgres")) && session.browse("cdc-postgres").size() >= count); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        return session.browse("cdc-postgres");
    }

    private String health(ConfigurableApplicationContext context) throws Exception {
        URI uri = URI.create("http://127.0.0.1:" + context.getEnvironment().getProperty("local.server.port") + "/actuator/health");
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @AfterEach
    void cleanUp() throws Exception {
        contexts.forEach(ConfigurableApplicationContext::close);
        // The server lets go of the slot a little after the program stops
        for(int i = 0; i < 100 && active.executeQuery().next(); i++) {
            Thread.sleep(100);
        }
        // Dropped only after the wait, since PostgreSQL refuses to drop an active slot.
        PreparedStatement drop = database.prepareStatement("select pg_drop_replication_slot(slot_name) from pg_replication_slots where slot_name = ?");
        drop.setString(1, name);
        drop.execute();
        // if exists, since a run that failed early may not have created the publication.
        sql("drop table %1$s_a; drop table %1$s_b; drop publication if exists %1$s");
    }

    @Test
    void streamsChangesOfBothTablesWithCdcHeadersAndSkipsDeletes() throws Exception {
        // A file: URI and an s3: URI, to check how the route builder normalizes file options.
        ConfigurableApplicationContext context = start(PARAMETERS + "databaseSslmode=disable", PARAMETERS + "databaseSslrootcert=file:///tmp/root.crt",
                PARAMETERS + "databaseSslcert=s3://ca/c.crt");
        assertTrue(health(context).contains("\"consumer:input-0\":\"UP\""));
        CamelContext camel = context.getBean(CamelContext.class);
        PostgresConnectorEmbeddedDebeziumConfiguration configuration = ((DebeziumPostgresEndpoint) camel.getRoute("input-0").getEndpoint()).getConfiguration();
        assertEquals("/tmp/root.crt", configuration.getDatabaseSslrootcert());
        assertEquals("s3://ca/c.crt", configuration.getDatabaseSslcert());
        // Five changes: an insert and an update on _a, then an insert, update and delete on _b;
        // the delete is skipped by default, leaving four messages with the _a update at index 1
        // and the _b update at index 3.
        sql("insert into %1$s_a values (1, 'apple'); update %1$s_a set item = 'pear'; insert into %1$s_b values (2, 'fig');"
                + "update %1$s_b set item = 'plum'; delete from %1$s_b");
        List<JCSMPSession.Message> messages = await(5);
        assertEquals(4, messages.size());
        assertEquals("{\"item\":\"pear\",\"id\":1}", new String(messages.get(1).getPayload()));
        assertEquals("{\"item\":\"apple\",\"id\":1}", messages.get(1).getProperties().get("cdc_before"));
        assertEquals("u", messages.get(3).getProperties().get("cdc_operation"));
        assertEquals(name + "_b", messages.get(3).getProperties().get("cdc_table_name"));
        for(String header : List.of("cdc_timestamp", "cdc_key", "cdc_db_name", "cdc_schema", "cdc_lsn", "cdc_txId")) {
            assertTrue(messages.get(3).getProperties().containsKey(header), header);
        }
        assertFalse(messages.get(3).getProperties().keySet().stream().anyMatch(header -> header.startsWith("CamelDebezium")));
    }

    @Test
    void resumesFromTheCheckpointAfterRestart() throws Exception {
        start();
        sql("insert into %1$s_a values (1, 'apple')");
        await(1);
        // Removed from the list so cleanUp does not close it twice.
        contexts.remove(0).close();
        // Made while no program runs; the restart must deliver it once without resending apple,
        // giving two messages in all.
        sql("insert into %1$s_a values (2, 'plum')");
        start();
        List<JCSMPSession.Message> messages = await(3);
        assertEquals(2, messages.size());
        assertEquals("{\"item\":\"plum\",\"id\":2}", new String(messages.get(1).getPayload()));
        // A missing checkpoint queue with auto-provisioning off must stop the start with an error
        // that names it.
        Exception e = assertThrows(Exception.class, () -> start("--solace.pgcdc.checkpoint.lvqName=missing", "--solace.pgcdc.checkpoint.autoProvisionLvq=false"));
        assertTrue(e.getMessage().contains("missing"), e.getMessage());
    }

    @Test
    void healthShowsEachInvalidProperty() throws Exception {
        String health = health(start(PARAMETERS + "databaseUser=nosuchuser"));
        // Health reports the binding down, with the connector's validation error under
        // database.hostname.
        assertTrue(health.contains("\"consumer:input-0\":\"DOWN\""), health);
        assertTrue(health.contains("\"database.hostname\":\"Error while validating connector config: FATAL: role \\\"nosuchuser\\\" does not exist\""), health);
    }

    @Test
    void xmlSourcePayloadStopsTheStart() {
        Exception e = assertThrows(Exception.class, () -> start("--solace.connector.workflow.transform.source-payload.content-type=application/xml"));
        assertEquals("pgcdc does not support XML content type for producers", e.getMessage());
    }

    @Test
    void logsAFailedDeleteWithoutItsBeforeImageWhenDeletesAreNotSkipped(CapturedOutput output) throws Exception {
        Files.createFile(broker.resolve("cdc-postgres"));
        // Deletes reach processing here; the loop below waits up to 30 s for the delete's headers
        // to show in the log.
        start(PARAMETERS + "skipDeleteEvents=false");
        sql("insert into %1$s_a values (1, 'apple'); delete from %1$s_a");
        for(int i = 0; i < 300 && !output.getOut().contains("CamelDebeziumOperation=d"); i++) {
            Thread.sleep(100);
        }
        String logged = output.getOut().lines().filter(line -> line.contains("Error processing message: Headers: {")).reduce("", String::concat);
        assertTrue(logged.contains("CamelDebeziumOperation=d") && logged.contains("table=" + name + "_a"), logged);
        // The logged headers must hold neither the before-image header nor its row value.
        assertFalse(logged.contains("CamelDebeziumBefore") || logged.contains("apple"), logged);
    }
}
