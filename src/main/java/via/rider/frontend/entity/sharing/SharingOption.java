/*
 * Immutable, serializable sharing option with its share message. Jackson builds it through the
 * annotated constructor, and the getters write it back under the same keys, so a stored option
 * reads back unchanged.
 */
package via.rider.frontend.entity.sharing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** One way of sharing (e.g. type "Native" for the system share sheet) with the message it shares. */
public class SharingOption implements Serializable {
    private final String type;
    private final String shareMessage;

    /**
     * The JSON key "share_message" fills shareMessage. Either value is null when its key is
     * missing.
     */
    @JsonCreator
    public SharingOption(@JsonProperty("type") String type,
                         @JsonProperty("share_message") String shareMessage) {
        this.type = type;
        this.shareMessage = shareMessage;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("share_message")
    public String getShareMessage() {
        return shareMessage;
    }
}
