/*
 * Declares the Solace binder bean from the SpringJCSMPFactory that the imported auto-configuration
 * supplies: it creates one session, connects it and gives it to the binder, which uses that single
 * session for all its bindings.
 */
package com.jalverex.spring.cloud.stream.binder;

import com.jalverex.spring.boot.autoconfigure.SolaceJavaAutoConfiguration;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.SpringJCSMPFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration of the solace binder; its connection comes from solace.java, in the binder's
 * environment or the application's.
 */
@Configuration
@Import(SolaceJavaAutoConfiguration.class)
public class SolaceBinderConfiguration {
    @Bean
    public SolaceMessageChannelBinder solaceMessageChannelBinder(SpringJCSMPFactory springJCSMPFactory) throws JCSMPException {
        JCSMPSession session = springJCSMPFactory.createSession();
        // Connecting here means an unreachable broker fails this bean, and with it the context, at
        // startup.
        session.connect();
        return new SolaceMessageChannelBinder(session);
    }
}
