/*
 * A support-list row holds exactly one of three payloads: a support action, a contact item or a
 * legal group. The public constructors each fix the type, fill in the matching payload and leave
 * the other two null, so a reader checks getType and then calls only the getter for that payload.
 * Only support-action rows can be marked as action items.
 */
package via.rider.model.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;

/**
 * A row of the support centre list: a custom support action from the server, a way to contact
 * support, or a group of legal links. {@link #getType()} tells which one it holds.
 */
public class SupportListItem {

    /**
     * Tells which single payload the row holds.
     */
    public enum Type { SUPPORT_ACTION, CONTACT, LEGAL }

    private final Type type;
    /**
     * Always false for contact and legal rows, since their constructors pass false.
     */
    private final boolean isActionItem;
    @Nullable
    private final SupportAction supportAction;
    @Nullable
    private final ContactSupportItem contactSupportItem;
    @Nullable
    private final ContactSupportLegalItems legalItems;

    /** A custom support action; [isActionItem] marks it as one the rider can run from the list. */
    public SupportListItem(boolean isActionItem, @NonNull SupportAction supportAction) {
        this(Type.SUPPORT_ACTION, isActionItem, supportAction, null, null);
    }

    public SupportListItem(@NonNull ContactSupportItem contactSupportItem) {
        // A contact row is never an action item and has no action or legal payload.
        this(Type.CONTACT, false, null, contactSupportItem, null);
    }

    public SupportListItem(@NonNull ContactSupportLegalItems legalItems) {
        // A legal row is never an action item; only its legal group is set.
        this(Type.LEGAL, false, null, null, legalItems);
    }

    /**
     * The only place fields are set, and all of them are final, so a row's type and payload never
     * change after it is built.
     */
    private SupportListItem(Type type, boolean isActionItem, @Nullable SupportAction supportAction,
                            @Nullable ContactSupportItem contactSupportItem, @Nullable ContactSupportLegalItems legalItems) {
        this.type = type;
        this.isActionItem = isActionItem;
        this.supportAction = supportAction;
        this.contactSupportItem = contactSupportItem;
        this.legalItems = legalItems;
    }

    @NonNull
    public Type getType() {
        return type;
    }

    public boolean isActionItem() {
        return isActionItem;
    }

    @Nullable
    public SupportAction getSupportAction() {
        // Non-null only for SUPPORT_ACTION rows.
        return supportAction;
    }

    @Nullable
    public ContactSupportItem getContactSupportItem() {
        // Non-null only for CONTACT rows.
        return contactSupportItem;
    }

    @Nullable
    public ContactSupportLegalItems getLegalItems() {
        // Non-null only for LEGAL rows.
        return legalItems;
    }
}
