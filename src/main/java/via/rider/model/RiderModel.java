/*
 * Keeps verified phone numbers in an in-memory set, so nothing outlives the instance. Lookups
 * match exact strings, so one number written in two formats counts as two.
 */
package via.rider.model;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/** What the app knows of the rider for the current process: the phone numbers already verified. */
public class RiderModel {

    private final Set<String> verifiedPhones = new HashSet<>();

    /** True when this phone (E.164) was verified in this session. */
    public boolean isPhoneVerified(@Nullable String e164Phone) {
        // A null phone always reads as unverified.
        return e164Phone != null && verifiedPhones.contains(e164Phone);
    }

    public void setPhoneVerified(String e164Phone) {
        // Adding a number twice leaves a single entry in the set.
        verifiedPhones.add(e164Phone);
    }
}
