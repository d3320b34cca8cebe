/*
 * Turns proposal-type strings into drawable resource ids by building the name
 * "ic_proposal_<type>", optionally with "_selected", and looking it up at runtime in the app
 * package. It also checks whether a type belongs to a fixed set of generic proposal types.
 * `getDrawableId` does every lookup and returns 0 for an empty name or a missing resource.
 * `getProposalIcon` turns that 0 into null.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import via.rider.components.styles.ProposalIcon;
import via.rider.components.styles.ProposalIconDrawable;

public final class GenericProposalUtils {

    /**
     * Matching against these strings is exact and case-sensitive, so "nyu_saferide" matches but
     * "NYU_SafeRide" does not.
     */
    enum GenericProposalType {
        PROPOSAL_TYPE_NORTHWESTERN("northwestern"),
        PROPOSAL_TYPE_COLUMBIA_SAFE_RIDE("Columbia_SafeRide"),
        PROPOSAL_TYPE_NYU_SAFE_RIDE("nyu_saferide"),
        PROPOSAL_TYPE_ARN_SHOPPING("ARN_shopping"),
        PROPOSAL_TYPE_FEMALE_ONLY("female_only"),
        PROPOSAL_TYPE_WUSOOL("Wusool"),
        PROPOSAL_TYPE_TAWTEEN("Tawteen"),
        PROPOSAL_TYPE_WUSOOL_PRIVATE("Wusool_private");

        private final String type;

        GenericProposalType(@NonNull final String type) {
            this.type = type;
        }

        /**
         * Because this.type is never null, a null argument gives false.
         */
        private boolean matches(String type) {
            return this.type.equals(type);
        }
    }

    @DrawableRes
    public static int getDrawableId(Context context, String name) {
        // Lowercasing with `Locale.ENGLISH` keeps locale-specific case rules out of resource
        // names. If no resource exists, `getIdentifier` yields 0.
        return TextUtils.isEmpty(name)
                ? 0
                : context.getResources().getIdentifier(
                        name.toLowerCase(Locale.ENGLISH),
                        "drawable",
                        context.getPackageName());
    }

    @DrawableRes
    public static int getSelectedProposalIconId(Context context, String proposalType) {
        if (TextUtils.isEmpty(proposalType)) {
            return 0;
        }

        // For example, "Wusool" becomes "ic_proposal_Wusool_selected", which `getDrawableId`
        // lowercases to "ic_proposal_wusool_selected".
        String drawableName = "ic_proposal_" + proposalType + "_selected";
        return getDrawableId(context, drawableName);
    }

    /**
     * Loops over every enum constant and returns on the first match. An empty, null or unknown
     * type returns false.
     */
    public static boolean isGenericProposalType(String proposalType) {
        for (GenericProposalType type : GenericProposalType.values()) {
            if (type.matches(proposalType)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public static ProposalIcon getProposalIcon(Context context, String proposalType) {
        if (TextUtils.isEmpty(proposalType)) {
            return null;
        }
        String drawableName = "ic_proposal_" + proposalType;
        @DrawableRes int resId = GenericProposalUtils.getDrawableId(context, drawableName);
        // A result of 0 means no matching drawable, so the method returns null instead of an icon
        // with an invalid id.
        return resId != 0 ? new ProposalIconDrawable(resId) : null;
    }
}
