/*
 * Holds one web verification request as Jackson reads it from the server's JSON. Stage and env
 * arrive through the constructor and stay fixed. extra_details is filled through its setter after
 * construction and may be replaced later. Fields the class does not know are skipped, so new
 * server fields do not stop the object from being read.
 */
package via.rider.infra.frontend.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/** The server's request for a web verification step: the stage to open and its environment. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfraWebVerificationState implements Serializable {
    private final String stage;
    private final String env;
    private Map<String, String> extraDetails;

    /**
     * A JSON answer without "stage" or "env" reaches this constructor with null for that value.
     */
    @JsonCreator
    public InfraWebVerificationState(@JsonProperty("stage") String stage, @JsonProperty("env") String env) {
        this.stage = stage;
        this.env = env;
    }

    @JsonProperty("stage")
    public String getStage() { return stage; }

    @JsonProperty("env")
    public String getEnv() { return env; }

    /** What the page needs besides the stage (e.g. the payment's reference), sent back with the request. */
    @JsonProperty("extra_details")
    public Map<String, String> getExtraDetails() { return extraDetails; }

    @JsonProperty("extra_details")
    public void setExtraDetails(Map<String, String> extraDetails) { this.extraDetails = extraDetails; }
}
