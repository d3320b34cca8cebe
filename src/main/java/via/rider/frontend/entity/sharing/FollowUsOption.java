/*
 * Immutable, serializable pair of a social network type and its link. Jackson builds it through
 * the annotated constructor from the "type" and "url" keys, and the getters write it back under
 * the same keys.
 */
package via.rider.frontend.entity.sharing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** A social network the operator can be followed on: its type and the link to open. */
public class FollowUsOption implements Serializable {
    private final String type;
    private final String url;

    /**
     * Either value is null when its key is missing from the JSON.
     */
    @JsonCreator
    public FollowUsOption(@JsonProperty("type") String type, @JsonProperty("url") String url) {
        this.type = type;
        this.url = url;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("url")
    public String getUrl() {
        return url;
    }
}
