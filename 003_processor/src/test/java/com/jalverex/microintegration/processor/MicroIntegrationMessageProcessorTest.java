package com.jalverex.microintegration.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.SpringJCSMPFactory;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;

@ExtendWith(OutputCaptureExtension.class)
class MicroIntegrationMessageProcessorTest {
    /**
     * Assigned only when an application reports started; stop closes whichever context was
     * assigned last, which in the batch-size test is the one from the second, successful start.
     */
    private ConfigurableApplicationContext context;
    @TempDir
    Path broker;

    private JCSMPSession start(String... settings) throws Exception {
        // The host argument is put ahead of the test's settings, so every start points the
        // application at this test's folder.
        String[] args = Stream.concat(Stream.of("--solace.java.host=" + broker), Stream.of(settings)).toArray(String[]::new);
        // main does not return the context, so the hook's listener picks it up in started, after
        // the context has been refreshed.
        SpringApplication.withHook(application -> new SpringApplicationRunListener() {
            @Override
            public void started(ConfigurableApplicationContext started, Duration timeTaken) {
                context = started;
            }
        }, () -> MicroIntegrationMessageProcessor.main(args));
        JCSMPProperties properties = new JCSMPProperties();
        properties.setProperty("host", broker.toString());
        return new SpringJCSMPFactory(properties, null).createSession();
    }

    private List<JCSMPSession.Message> forward(JCSMPSession session, String... payloads) throws Exception {
        for (String payload : payloads) {
            session.publish("processor-in", Map.of("h1", "v1"), payload.getBytes());
        }
        // Polls at most 100 times at 100 ms, about 10 seconds, until processor-out holds exactly
        // as many messages as were published; the folder check comes first because browse throws
        // on a missing queue. On timeout, whatever is there is returned and the assertions report
        // the shortfall.
        for (int i = 0; i < 100 && !(broker.resolve("processor-out").toFile().exists() && session.browse("processor-out").size() == payloads.length); i++) {
            Thread.sleep(100);
        }
        return session.browse("processor-out");
    }

    @AfterEach
    void stop() {
        context.close();
    }

    @Test
    void startsWithItsBannerAndForwardsMessagesUnchanged(CapturedOutput output) throws Exception {
        JCSMPSession session = start();
        assertTrue(output.getOut().contains(":: MicroIntegrationMessageProcessor ::"));
        List<JCSMPSession.Message> messages = forward(session, "first", "second");
        // Browsing returns messages oldest first, so index 1 is the second payload published.
        assertEquals("second", new String(messages.get(1).getPayload()));
        assertEquals("v1", messages.get(1).getProperties().get("h1"));
        // An empty input queue shows the application acknowledged, and so removed, each message it
        // consumed.
        assertTrue(session.browse("processor-in").isEmpty());
    }

    @Test
    void appliesLegacyTransformExpressions() throws Exception {
        // The payload is bytes, so the expression builds a String before upper-casing; h2 is
        // derived from h1, giving "v1" plus "-x".
        JCSMPSession session = start("--solace.connector.workflow.transform.payload-expression=new String(payload).toUpperCase()",
                "--solace.connector.workflow.transform.header-expressions.h2=headers['h1'] + '-x'");
        JCSMPSession.Message message = forward(session, "abc").get(0);
        assertEquals("ABC", new String(message.getPayload()));
        assertEquals("v1-x", message.getProperties().get("h2"));
    }

    @Test
    void transactedProducerLimitsConsumerBatchSize() throws Exception {
        String transacted = "--spring.cloud.stream.solace.bindings.output-0.producer.transacted=true";
        // 257 is one over the limit, so startup fails with the quoted message.
        Exception e = assertThrows(Exception.class, () -> start(transacted, "--spring.cloud.stream.solace.bindings.input-0.consumer.batch-max-size=257"));
        assertEquals("Solace consumer 'batch-max-size' cannot exceed 256 when Solace producer is transacted", e.getMessage());
        // Exactly 256 starts, so the bound is inclusive.
        start(transacted, "--spring.cloud.stream.solace.default.consumer.batch-max-size=256");
        assertTrue(context.isActive());
    }
}
