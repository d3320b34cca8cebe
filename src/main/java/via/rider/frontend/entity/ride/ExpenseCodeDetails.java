package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** The expense-code settings a proposal response carries for the rider's organisation. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpenseCodeDetails implements Serializable {
}
