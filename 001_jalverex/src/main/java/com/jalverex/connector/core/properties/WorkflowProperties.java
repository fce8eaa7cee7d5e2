/*
 * Binds the solace.connector.workflow settings into a fixed tree of objects: Transform under
 * transform, and SourcePayload under transform.source-payload. The nested objects are final and
 * created here, so binding fills them in place instead of replacing them.
 */
package com.jalverex.connector.core.properties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.util.MimeType;

/**
 * Settings of the workflow that feeds producer binding output-0 from consumer binding input-0.
 */
@ConfigurationProperties("solace.connector.workflow")
public class WorkflowProperties {
    private final Transform transform = new Transform();

    public Transform getTransform() {
        return transform;
    }

    /**
     * SpEL expressions of the legacy message transform.
     */
    public static class Transform {
        private final SourcePayload sourcePayload = new SourcePayload();
        /**
         * Null when unset, which makes LegacyMessageTransform keep the payload.
         */
        private String payloadExpression;
        /**
         * Insertion-ordered, so the transform sets headers in configuration order. Keys are header
         * names and values are SpEL.
         */
        private final Map<String, String> headerExpressions = new LinkedHashMap<>();

        public SourcePayload getSourcePayload() {
            return sourcePayload;
        }

        public String getPayloadExpression() {
            return payloadExpression;
        }

        public void setPayloadExpression(String payloadExpression) {
            this.payloadExpression = payloadExpression;
        }

        public Map<String, String> getHeaderExpressions() {
            return headerExpressions;
        }
    }

    /**
     * The payload as the consumer binding receives it.
     */
    public static class SourcePayload {
        /**
         * Null unless configured. No default type is assumed here.
         */
        private MimeType contentType;

        public MimeType getContentType() {
            return contentType;
        }

        public void setContentType(MimeType contentType) {
            this.contentType = contentType;
        }
    }
}
