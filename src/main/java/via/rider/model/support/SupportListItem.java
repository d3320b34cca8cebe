package via.rider.model.support;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;

/**
 * One row of the help-centre list: a custom support action, a contact item (call or email) or a group of legal
 * links.
 */
public class SupportListItem {

    public enum Kind { SUPPORT_ACTION, CONTACT, LEGAL }

    private final Kind kind;
    private final boolean isCustomAction;
    @Nullable
    private final SupportAction supportAction;
    @Nullable
    private final ContactSupportItem contactItem;
    @Nullable
    private final ContactSupportLegalItems legalItems;

    public SupportListItem(boolean isCustomAction, SupportAction supportAction) {
        this.kind = Kind.SUPPORT_ACTION;
        this.isCustomAction = isCustomAction;
        this.supportAction = supportAction;
        this.contactItem = null;
        this.legalItems = null;
    }

    public SupportListItem(ContactSupportItem contactItem) {
        this.kind = Kind.CONTACT;
        this.isCustomAction = false;
        this.supportAction = null;
        this.contactItem = contactItem;
        this.legalItems = null;
    }

    public SupportListItem(ContactSupportLegalItems legalItems) {
        this.kind = Kind.LEGAL;
        this.isCustomAction = false;
        this.supportAction = null;
        this.contactItem = null;
        this.legalItems = legalItems;
    }

    public Kind getKind() {
        return kind;
    }

    public boolean isCustomAction() {
        return isCustomAction;
    }

    @Nullable
    public SupportAction getSupportAction() {
        return supportAction;
    }

    @Nullable
    public ContactSupportItem getContactItem() {
        return contactItem;
    }

    @Nullable
    public ContactSupportLegalItems getLegalItems() {
        return legalItems;
    }
}
