/*
 * Offsets live in the memory store's data map as byte buffers. start fills that map from the JSON
 * checkpoint held by the checkpoint bean. save turns the whole map back into one JSON object of
 * UTF-8 strings and hands it to that bean, which writes it later.
 */
package com.jalverex.camel.support.storage;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalverex.checkpoint.lvq.SolaceLvqPubSub;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.connect.storage.MemoryOffsetBackingStore;

/**
 * Debezium's offset store: keeps the offsets, as one JSON object of keys and values, through the
 * {@link SolaceLvqPubSub} bean.
 */
public class SolaceLvqOffsetBackingStore extends MemoryOffsetBackingStore {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private SolaceLvqPubSub pubSub;

    @Override
    public void start() {
        super.start();
        // Needs SpringContextUtil to hold the application context by now, since the lookup goes
        // through its static field.
        pubSub = SpringContextUtil.getBean(SolaceLvqPubSub.class);
        if(pubSub.getCheckpoint() != null) {
            try {
                // Example: checkpoint {"k":"v"} maps the UTF-8 bytes of k to those of v. A JSON
                // null value becomes a null buffer.
                MAPPER.readValue(pubSub.getCheckpoint(), new TypeReference<Map<String, String>>() { })
                        .forEach((key, value) -> data.put(buffer(key), buffer(value)));
            } catch(JsonProcessingException e) {
                throw new IllegalStateException("Unreadable checkpoint", e);
            }
        }
    }

    @Override
    protected void save() {
        Map<String, String> offsets = new LinkedHashMap<>();
        // Walks the whole map, so every save publishes all offsets, not only the changed ones.
        data.forEach((key, value) -> offsets.put(text(key), text(value)));
        try {
            pubSub.publish(MAPPER.writeValueAsString(offsets));
        } catch(JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Set<Map<String, Object>> connectorPartitions(String connectorName) {
        return Set.of();
    }

    private static ByteBuffer buffer(String text) {
        return text == null ? null : ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String text(ByteBuffer buffer) {
        // Decodes a duplicate so the stored buffer's position does not move and the next save can
        // read it again.
        return buffer == null ? null : StandardCharsets.UTF_8.decode(buffer.duplicate()).toString();
    }
}
