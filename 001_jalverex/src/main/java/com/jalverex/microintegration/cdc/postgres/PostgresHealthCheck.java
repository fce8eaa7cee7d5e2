/*
 * Reports a Camel health status for one route by rebuilding its Debezium Postgres connector
 * configuration and running the connector's own validate on it. A valid configuration means up.
 * Any invalid property means down, with details mapping each failing property to its message. A
 * route whose endpoint is not a Debezium Postgres endpoint reports unknown. Each instance is bound
 * to one route id, which also forms its health-check id and takes part in equality and hashing.
 */
package com.jalverex.microintegration.cdc.postgres;

import io.debezium.config.Configuration;
import io.debezium.connector.postgresql.PostgresConnector;
import io.debezium.rest.model.ValidationResults;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.component.debezium.postgres.DebeziumPostgresEndpoint;
import org.apache.camel.component.debezium.postgres.configuration.PostgresConnectorEmbeddedDebeziumConfiguration;
import org.apache.camel.health.HealthCheckResultBuilder;
import org.apache.camel.impl.health.AbstractHealthCheck;
import org.apache.kafka.common.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Health Check of Debezium PGCDC connector, based on validation of the route's connector configuration
 */
public class PostgresHealthCheck extends AbstractHealthCheck {
    private static final Logger log = LoggerFactory.getLogger(PostgresHealthCheck.class);
    private final String routeId;

    public PostgresHealthCheck(CamelContext context, String routeId) {
        // The group is postgres and the id is consumer: plus the route id, e.g. route r1 gives id
        // consumer:r1.
        super("postgres", "consumer:" + routeId);
        this.routeId = routeId;

        // The context is stored because doCall looks the route up in it on every evaluation.
        super.setCamelContext(context);
        super.setEnabled(true);
    }

    @SuppressWarnings("resource")
    @Override
    protected void doCall(HealthCheckResultBuilder builder, Map<String, Object> options) {
        log.debug("Evaluating PostgresHealthCheck for route: {}", routeId);
        builder.detail("postgres.connection", getCamelContext().getName());
        // CamelContext.getRoute returns null for an unknown route id, in which case getEndpoint
        // throws NullPointerException.
        Endpoint endpoint = getCamelContext().getRoute(routeId).getEndpoint();
        if(endpoint instanceof DebeziumPostgresEndpoint postgresEndpoint) {
            PostgresConnectorEmbeddedDebeziumConfiguration routeConfig = postgresEndpoint.getConfiguration();
            // The endpoint's configuration is converted through Properties into a Debezium
            // Configuration, so that its map form can be passed to validate.
            Configuration debeziumConfig = Configuration.from(routeConfig.createDebeziumConfiguration().asProperties());

            // A new connector is created on each call and, in this code, is only initialized and
            // validated, never started.
            PostgresConnector connector = new PostgresConnector();
            connector.initialize(null);
            Config configResult = connector.validate(debeziumConfig.asMap());
            ValidationResults validationResults = new ValidationResults(configResult);
            if(validationResults.status == ValidationResults.Status.VALID) {
                builder.up();
            } else {
                builder.down();
                // Collectors.toMap throws IllegalStateException if two results share the same
                // property name.
                builder.details(validationResults.validationResults.stream().collect(Collectors.toMap(e -> e.property, e -> e.message)));
            }
        } else {
            builder.unknown();
            log.warn("Endpoint is not DebeziumPostgresEndpoint for route: {}", routeId);
        }
    }

    @Override
    public boolean equals(Object other) {
        if(!super.equals(other)) {
            return false;
        }
        // Beyond the base equality, two checks match only when their route ids are equal.
        return Objects.equals(routeId, ((PostgresHealthCheck) other).routeId);
    }

    @Override
    public int hashCode() {
        // Combines the id with the route id, matching equals, which also compares route ids.
        return Objects.hash(getId(), routeId);
    }
}
