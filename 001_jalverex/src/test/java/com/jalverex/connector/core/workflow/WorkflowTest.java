/*
 * Tests that Workflow chooses consumer interceptors by the input binding's binder type and
 * acknowledges by outcome. Each start builds a fresh context with mocked binding settings, a test
 * interceptor factory and the Postgres interceptor and capabilities factories, while the
 * StreamBridge and callback mocks are shared across starts. The test expects solace to leave
 * cdc_operation unset and the callback untouched, and pgcdc to set cdc_operation before the test
 * interceptor sees it, accept after a send, and reject when the send throws.
 */
package com.jalverex.connector.core.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.jalverex.connector.cdc.customizer.PostgresConsumerBindingCapabilitiesFactory;
import com.jalverex.connector.cdc.customizer.PostgresConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptor;
import com.jalverex.connector.core.customizer.ConsumerBindingMessageInterceptorFactory;
import com.jalverex.connector.core.properties.WorkflowProperties;

import org.junit.jupiter.api.Test;
import org.springframework.cloud.stream.binder.BinderFactory;
import org.springframework.cloud.stream.binder.ConsumerProperties;
import org.springframework.cloud.stream.config.BindingServiceProperties;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.integration.acks.AcknowledgmentCallback;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.Message;

class WorkflowTest {
    private final StreamBridge streamBridge = mock(StreamBridge.class);
    private final AcknowledgmentCallback callback = mock(AcknowledgmentCallback.class);
    /**
     * The callback goes under the literal header key acknowledgmentCallback.
     */
    private final Message<String> message = MessageBuilder.withPayload("{}").setHeader("CamelDebeziumOperation", "c")
            .setHeader("acknowledgmentCallback", callback).build();

    // An interceptor of order 0, for any binder type, sends on what it saw of the cdc_operation header
    private Workflow start(String consumerBinderType) {
        BindingServiceProperties bindings = mock(BindingServiceProperties.class);
        // The binder type of the input binding is the one thing the test varies between starts.
        when(bindings.getBinder(Workflow.INPUT)).thenReturn(consumerBinderType);
        when(bindings.getConsumerProperties(Workflow.INPUT)).thenReturn(new ConsumerProperties());
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(BindingServiceProperties.class, () -> bindings);
        context.registerBean(BinderFactory.class, () -> mock(BinderFactory.class));
        context.registerBean(StreamBridge.class, () -> streamBridge);
        context.registerBean(WorkflowProperties.class);
        context.registerBean(ConsumerBindingMessageInterceptorFactory.class, () -> new ConsumerBindingMessageInterceptorFactory() {
            @Override
            public ConsumerBindingMessageInterceptor createIfNecessary(String binderType, ConsumerProperties consumerProperties) {
                // String.valueOf on an absent header gives "null", which is the payload expected
                // for solace.
                return received -> MessageBuilder.withPayload(String.valueOf(received.getHeaders().get("cdc_operation"))).build();
            }

            @Override
            public int getOrder() {
                return 0;
            }
        });
        context.registerBean(PostgresConsumerBindingMessageInterceptorFactory.class);
        context.registerBean(PostgresConsumerBindingCapabilitiesFactory.class);
        context.registerBean(Workflow.class, () -> new Workflow(context));
        context.refresh();
        return context.getBean(Workflow.class);
    }

    @Test
    void appliesTheInterceptorsOfTheConsumersBinderTypeInOrderThenAcknowledgesOrRejects() {
        start("solace").accept(message);
        // verify counts sends from both workflows, so argThat on the payload tells this send apart
        // from the pgcdc one.
        verify(streamBridge).send(eq(Workflow.OUTPUT), argThat(sent -> ((Message<?>) sent).getPayload().equals("null")));
        // Checked before the pgcdc workflow runs, since the callback mock is shared.
        verifyNoInteractions(callback);
        Workflow workflow = start("pgcdc");
        workflow.accept(message);
        verify(streamBridge).send(eq(Workflow.OUTPUT), argThat(sent -> ((Message<?>) sent).getPayload().equals("c")));
        verify(callback).acknowledge(AcknowledgmentCallback.Status.ACCEPT);
        // From here on every send throws, which exercises the rejection path of the same workflow.
        when(streamBridge.send(any(), any())).thenThrow(new IllegalStateException("not sent"));
        // The send's exception reaches the caller unchanged.
        assertEquals("not sent", assertThrows(IllegalStateException.class, () -> workflow.accept(message)).getMessage());
        // REJECT is counted once, alongside the single ACCEPT from the earlier call.
        verify(callback).acknowledge(AcknowledgmentCallback.Status.REJECT);
    }
}
