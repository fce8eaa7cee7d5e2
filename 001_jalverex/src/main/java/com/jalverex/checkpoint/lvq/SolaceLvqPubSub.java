/*
 * Holds the newest checkpoint string in memory and writes it to the named queue from one
 * background thread. The constructor reads the last browsed message as the starting value and
 * schedules flush. publish only replaces the value and marks it pending, and flush writes it only
 * when something is pending. The synchronized methods share checkpoint and pending between the
 * caller's thread and the flusher's thread.
 */
package com.jalverex.checkpoint.lvq;

import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPSession;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a checkpoint in a last value queue: reads it at start, writes the newest at most every
 * cacheFlushFrequency ms and when closed.
 */
public class SolaceLvqPubSub implements AutoCloseable {
    private static final Logger LOG = LoggerFactory.getLogger(SolaceLvqPubSub.class);
    private final JCSMPSession session;
    private final String lvqName;
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor();
    private String checkpoint;
    /**
     * True from a publish until a write of that value succeeds.
     */
    private boolean pending;

    public SolaceLvqPubSub(JCSMPSession session, String lvqName, long cacheFlushFrequency, boolean autoProvisionLvq) {
        this.session = session;
        this.lvqName = lvqName;
        try {
            if(autoProvisionLvq) {
                session.provision(lvqName, true);
            }
            List<JCSMPSession.Message> messages = session.browse(lvqName);
            if(!messages.isEmpty()) {
                // The last browsed message is taken as the newest checkpoint. An empty queue
                // leaves checkpoint null.
                checkpoint = new String(messages.get(messages.size() - 1).getPayload(), StandardCharsets.UTF_8);
            }
        } catch(JCSMPException e) {
            throw new IllegalStateException("Cannot read checkpoint queue " + lvqName + ": " + e.getMessage(), e);
        }
        // The first flush comes after one period. A period of zero or less makes
        // scheduleWithFixedDelay throw.
        flusher.scheduleWithFixedDelay(this::flush, cacheFlushFrequency, cacheFlushFrequency, TimeUnit.MILLISECONDS);
    }

    public synchronized String getCheckpoint() {
        return checkpoint;
    }

    public synchronized void publish(String newCheckpoint) {
        checkpoint = newCheckpoint;
        // Several publishes between two flushes collapse into one write of the last value.
        pending = true;
    }

    private synchronized void flush() {
        if(pending) {
            try {
                session.publish(lvqName, Map.of(), checkpoint.getBytes(StandardCharsets.UTF_8));
                // Cleared only on success, so the next run retries a failed write.
                pending = false;
            } catch(JCSMPException e) {
                LOG.error("Failed to write checkpoint to {}", lvqName, e);
            }
        }
    }

    @Override
    public void close() {
        flusher.shutdown();
        // Runs after shutdown so that a value published since the last run is still written.
        flush();
    }
}
