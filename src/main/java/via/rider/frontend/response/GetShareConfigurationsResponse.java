/*
 * Holds the server's sharing setup. Jackson builds the five final parts through the annotated
 * constructor. The promo code arrives afterwards through its annotated setter, so it is the only
 * mutable field. The getters write each part back under the key it was read from, and every part
 * is null when its key is missing.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.sharing.FollowUsOption;
import via.rider.frontend.entity.sharing.SharingOption;
import via.rider.infra.frontend.response.BaseResponse;

/** How the rider can share: the referral message and options, in-ride options, follow-us links. */
public class GetShareConfigurationsResponse extends BaseResponse {
    private final String uuid;
    private final String shareMessage;
    private final List<SharingOption> referralSharingOptions;
    private final List<SharingOption> inRideSharingOptions;
    private final List<FollowUsOption> followUsOptions;
    /**
     * Not a constructor parameter. It stays null until setPromoCode runs, which Jackson does when
     * the JSON has a promo_code key.
     */
    private String promoCode;

    /**
     * Every parameter may be null, because the constructor performs no checks.
     */
    @JsonCreator
    public GetShareConfigurationsResponse(@JsonProperty("uuid") String uuid,
                                          @JsonProperty("share_message") String shareMessage,
                                          @JsonProperty("referral_sharing_options") List<SharingOption> referralSharingOptions,
                                          @JsonProperty("in_ride_sharing_options") List<SharingOption> inRideSharingOptions,
                                          @JsonProperty("follow_us_options") List<FollowUsOption> followUsOptions) {
        // The uuid goes both to the base response and to this class's own field.
        super(uuid);
        this.uuid = uuid;
        this.shareMessage = shareMessage;
        this.referralSharingOptions = referralSharingOptions;
        this.inRideSharingOptions = inRideSharingOptions;
        this.followUsOptions = followUsOptions;
    }

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    @JsonProperty("share_message")
    public String getShareMessage() {
        return shareMessage;
    }

    /**
     * The options used when referring others, which are kept apart from the in-ride options that
     * share the same type.
     */
    @JsonProperty("referral_sharing_options")
    public List<SharingOption> getReferralSharingOptions() {
        return referralSharingOptions;
    }

    /**
     * The options shown during a ride, which are of the same SharingOption type as the referral
     * options.
     */
    @JsonProperty("in_ride_sharing_options")
    public List<SharingOption> getInRideSharingOptions() {
        return inRideSharingOptions;
    }

    @JsonProperty("follow_us_options")
    public List<FollowUsOption> getFollowUsOptions() {
        return followUsOptions;
    }

    /** The rider's own referral code, shared with the message. */
    @JsonProperty("promo_code")
    public String getPromoCode() {
        return promoCode;
    }

    /**
     * Jackson's entry point for promo_code. Calling it again replaces the earlier value.
     */
    @JsonProperty("promo_code")
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
}
