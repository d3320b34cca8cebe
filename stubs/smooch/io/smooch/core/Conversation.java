// Stand-in for the Smooch (Sunshine Conversations) SDK: a conversation, with its id and metadata.
package io.smooch.core;

import java.util.HashMap;
import java.util.Map;

public class Conversation {

    private final String id;
    private final Map<String, Object> metadata = new HashMap<>();

    public Conversation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
