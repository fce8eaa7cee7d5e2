/*
 * Parses the configured expressions once. Each apply then evaluates them with the incoming message
 * as root object and builds a new message from the results. Without a payload expression the
 * payload passes through unchanged.
 */
package com.jalverex.connector.core.capability;

import com.jalverex.connector.core.properties.WorkflowProperties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.messaging.Message;

/**
 * Sets the payload and headers of each message from the SpEL expressions of the workflow settings,
 * evaluated against the message as it arrives (payload, headers).
 */
public class LegacyMessageTransform {
    private final Expression payloadExpression;
    /**
     * Keeps configuration order, so headers are set in that order.
     */
    private final Map<String, Expression> headerExpressions = new LinkedHashMap<>();

    public LegacyMessageTransform(WorkflowProperties workflowProperties) {
        SpelExpressionParser parser = new SpelExpressionParser();
        WorkflowProperties.Transform transform = workflowProperties.getTransform();
        // A malformed expression fails here, at construction, not for each message.
        payloadExpression = transform.getPayloadExpression() == null ? null : parser.parseExpression(transform.getPayloadExpression());
        transform.getHeaderExpressions().forEach((header, expression) -> headerExpressions.put(header, parser.parseExpression(expression)));
    }

    public Message<?> apply(Message<?> message) {
        EvaluationContext context = new StandardEvaluationContext(message);
        // Example: with the expression payload.toUpperCase() and the payload abc, the new payload
        // is ABC.
        Object payload = payloadExpression == null ? message.getPayload() : payloadExpression.getValue(context);
        MessageBuilder<?> builder = MessageBuilder.withPayload(payload).copyHeaders(message.getHeaders());
        // Evaluated against the original message, not the new payload. A header of the same name
        // replaces the copied one.
        headerExpressions.forEach((header, expression) -> builder.setHeader(header, expression.getValue(context)));
        return builder.build();
    }
}
