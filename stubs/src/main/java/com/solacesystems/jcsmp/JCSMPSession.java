// Stand-in for the message broker's Java client: this is not the real client.
package com.solacesystems.jcsmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Session on a broker kept in a folder: a destination is a sub-folder, a message a ".msg" file of
 * "name: value" lines, a blank line and the payload. A queue holding a ".lvq" file keeps only its newest message.
 */
public class JCSMPSession {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Pattern ESCAPE = Pattern.compile("\\\\(.)");
    private final Path root;

    JCSMPSession(Path root) {
        this.root = root;
    }

    /**
     * The real client's connect opens a connection to the broker host; this stub only checks that
     * the host names an existing folder and keeps no connection, so the other methods work whether
     * or not connect was called.
     */
    public void connect() throws JCSMPException {
        if(root.toString().isEmpty() || !Files.isDirectory(root)) {
            throw new JCSMPException("Broker folder not found: " + root.toAbsolutePath(), null);
        }
    }

    public void provision(String queue, boolean lastValueQueue) throws JCSMPException {
        try {
            Files.createDirectories(root.resolve(queue));
            if(lastValueQueue) {
                Files.write(root.resolve(queue).resolve(".lvq"), new byte[0]);
            }
        } catch(IOException e) {
            throw new JCSMPException("Cannot provision queue " + queue, e);
        }
    }

    /**
     * The real JCSMPSession has no publish method; sending there goes through a message producer
     * obtained from the session.
     */
    public void publish(String destination, Map<String, ?> properties, byte[] payload) throws JCSMPException {
        Path folder = root.resolve(destination);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.forEach((name, value) -> out.writeBytes((name + ": " + String.valueOf(value).replace("\\", "\\\\").replace("\n", "\\n") + "\n")
                .getBytes(StandardCharsets.UTF_8)));
        out.write('\n');
        out.writeBytes(payload);
        String name = String.format("%013d-%09d.msg", System.currentTimeMillis(), SEQUENCE.incrementAndGet());
        try {
            Files.createDirectories(folder);
            Files.move(Files.write(folder.resolve("." + name), out.toByteArray()), folder.resolve(name), StandardCopyOption.ATOMIC_MOVE);
            List<Message> messages = Files.exists(folder.resolve(".lvq")) ? browse(destination) : List.of();
            for(Message older : messages.subList(0, Math.max(messages.size() - 1, 0))) {
                older.ack();
            }
        } catch(IOException e) {
            throw new JCSMPException("Cannot publish to " + destination, e);
        }
    }

    // Oldest first; a queue that does not exist is refused
    public List<Message> browse(String queue) throws JCSMPException {
        if(!Files.isDirectory(root.resolve(queue))) {
            throw new JCSMPException("Queue not found: " + queue, null);
        }
        List<Message> messages = new ArrayList<>();
        try(Stream<Path> files = Files.list(root.resolve(queue))) {
            for(Path file : files.filter(f -> f.getFileName().toString().matches("[^.].*\\.msg")).sorted().toList()) {
                messages.add(new Message(file, Files.readAllBytes(file)));
            }
        } catch(IOException e) {
            throw new JCSMPException("Cannot read queue " + queue, e);
        }
        return messages;
    }

    /**
     * A message read from a queue.
     */
    public static class Message {
        private final Path file;
        private final Map<String, String> properties = new LinkedHashMap<>();
        private final byte[] payload;

        Message(Path file, byte[] content) {
            this.file = file;
            // Latin-1 keeps one character a byte; with no blank line the whole file is payload
            int end = ("\n" + new String(content, StandardCharsets.ISO_8859_1)).indexOf("\n\n");
            new String(content, 0, Math.max(end, 0), StandardCharsets.UTF_8).lines().map(line -> line.split(": ?", 2)).forEach(line -> properties.put(line[0],
                    ESCAPE.matcher(line.length > 1 ? line[1] : "").replaceAll(m -> Matcher.quoteReplacement(m.group(1).equals("n") ? "\n" : m.group(1)))));
            this.payload = Arrays.copyOfRange(content, end + 1, content.length);
        }

        public Map<String, String> getProperties() {
            return properties;
        }

        public byte[] getPayload() {
            return payload;
        }

        public void ack() throws JCSMPException {
            try {
                Files.deleteIfExists(file);
            } catch(IOException e) {
                throw new JCSMPException("Cannot remove " + file, e);
            }
        }
    }
}
