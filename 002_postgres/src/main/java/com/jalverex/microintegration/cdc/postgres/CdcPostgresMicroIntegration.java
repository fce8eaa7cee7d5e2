/*
 * Starts the Postgres change-data-capture service as a Spring Boot application and imports
 * CamelConfig and ConnectorConfigs, so their beans join the context at startup.
 */
package com.jalverex.microintegration.cdc.postgres;

import com.jalverex.spring.cloud.stream.binder.apache.camel.CamelConfig;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import({CamelConfig.class, ConnectorConfigs.class})
public class CdcPostgresMicroIntegration {
    public static void main(String[] args) {
        SpringApplication.run(CdcPostgresMicroIntegration.class, args);
    }
}
