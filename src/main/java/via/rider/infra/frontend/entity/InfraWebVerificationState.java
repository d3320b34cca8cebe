package via.rider.infra.frontend.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The server's request for a web verification step: the stage to open and its environment. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InfraWebVerificationState implements Serializable {
    private final String stage;
    private final String env;

    @JsonCreator
    public InfraWebVerificationState(@JsonProperty("stage") String stage, @JsonProperty("env") String env) {
        this.stage = stage;
        this.env = env;
    }

    @JsonProperty("stage")
    public String getStage() { return stage; }

    @JsonProperty("env")
    public String getEnv() { return env; }
}
