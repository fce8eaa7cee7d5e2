/*
 * Builds the checkpoint storage beans. A connected JCSMP session is wrapped, together with the
 * queue name, auto-provision flag and cache flush frequency, into an offset backing store
 * configuration. The LVQ pub/sub bean is then created from that configuration. The session comes
 * from the context's SpringJCSMPFactory when one exists, otherwise from the client properties
 * nested under the checkpoint properties. A Spring context utility bean and a Debezium consumer
 * route builder are also exposed.
 */
package com.jalverex.spring.cloud.stream.binder.apache.camel;

import com.jalverex.camel.support.storage.SolaceLvqOffsetBackingStoreConfiguration;
import com.jalverex.camel.support.storage.SpringContextUtil;
import com.jalverex.checkpoint.lvq.SolaceLvqPubSub;
import com.jalverex.spring.boot.autoconfigure.SolaceJavaAutoConfiguration;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.ConsumerRouteBuilder;
import com.jalverex.spring.cloud.stream.binder.apache.camel.provisioning.DebeziumConsumerRouteBuilder;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.SpringJCSMPFactory;

import jakarta.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({CheckpointProperties.class})
public class CamelConfig {
    private static final Logger LOG = LoggerFactory.getLogger(CamelConfig.class);


    @Bean
    public SolaceLvqOffsetBackingStoreConfiguration offsetBackingStoreConfiguration(CheckpointProperties checkpointProperties, @Nullable SpringJCSMPFactory jcsmpFactory)
            throws JCSMPException {
        LOG.info("Creating SolaceLvqOffsetBackingStoreConfiguration with: {}", checkpointProperties);

        JCSMPSession jcsmpSession;
        // The factory parameter is nullable, so the bean still builds without an auto-configured
        // factory. Both branches connect the session before it is wrapped, so later beans always
        // receive a connected session.
        if(jcsmpFactory != null) {
            // solacejavaauto configs will be provided automatically
            jcsmpSession = jcsmpFactory.createSession();
            jcsmpSession.connect();
        } else {
            // The fallback reads solace.pgcdc.checkpoint.solace.* settings. A connect failure
            // propagates as JCSMPException and fails bean creation.
            SolaceJavaAutoConfiguration solaceJavaAutoConfiguration = new SolaceJavaAutoConfiguration(checkpointProperties.getSolace());
            JCSMPProperties jcsmpProperties = solaceJavaAutoConfiguration.getJCSMPProperties();
            SpringJCSMPFactory springJCSMPFactory = new SpringJCSMPFactory(jcsmpProperties, null);
            jcsmpSession = springJCSMPFactory.createSession();
            jcsmpSession.connect();
        }

        SolaceLvqOffsetBackingStoreConfiguration configuration = new SolaceLvqOffsetBackingStoreConfiguration(jcsmpSession);
        // The queue name stays null when the property is not configured, because its null check
        // runs only in the setter.
        configuration.setLvqName(checkpointProperties.getLvqName());
        configuration.setAutoProvisionLvq(checkpointProperties.isAutoProvisionLvq());
        configuration.setCacheFlushFrequency(checkpointProperties.getCacheFlushFrequency());
        return configuration;
    }

    @Bean
    public SolaceLvqPubSub solaceLvqPubSub(SolaceLvqOffsetBackingStoreConfiguration offsetBackingStoreConfiguration) {
        LOG.info("Creating SolaceLvqPubSub with: {}", offsetBackingStoreConfiguration);
        SolaceLvqPubSub solaceLvqPubSub = new SolaceLvqPubSub(
                offsetBackingStoreConfiguration.getSolaceSession(),
                offsetBackingStoreConfiguration.getLvqName(),
                offsetBackingStoreConfiguration.getCacheFlushFrequency(),
                offsetBackingStoreConfiguration.isAutoProvisionLvq());
        LOG.info("Created SolaceLvqPubSub: {}", solaceLvqPubSub);
        return solaceLvqPubSub;

    }

    @Bean
    public SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }


    @Bean
    public ConsumerRouteBuilder consumerRouteBuilder() {
        // Any injection point for ConsumerRouteBuilder receives the Debezium implementation.
        return new DebeziumConsumerRouteBuilder();
    }

}
