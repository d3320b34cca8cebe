/*
 * Derives the visibility of the address-editing widgets from a state. An implementer turns on the
 * field it edits, and each clear-button getter combines that field's visibility with the text
 * typed into it.
 */
package via.rider.statemachine.states.interfaces;

import android.text.TextUtils;
import android.view.View;

import via.rider.statemachine.payload.EditIdleAddressStatePayload;

/** A state where the origin or destination address is typed; its payload holds what was typed. */
public interface EditIdleAddressStateInterface {
    /**
     * The payload is read untyped so any state can implement this interface. The clear-button
     * getters accept only an EditIdleAddressStatePayload and treat anything else, including null,
     * as nothing typed.
     */
    Object getStatePayload();

    /** The origin input field; the states that edit the origin show it. */
    default int getOriginInputAddressVisibility() {
        return View.GONE;
    }

    /** The destination input field; the states that edit the destination show it. */
    default int getDestinationInputAddressVisibility() {
        return View.GONE;
    }

    /** The progress shown while suggestions are being fetched. */
    default int getAddressesSuggestionsProgressVisibility() {
        return View.GONE;
    }

    /** The clear button of the origin field, shown once something is typed there. */
    default int getClearOriginInputButtonVisibility() {
        Object payload = getStatePayload();
        // Example: origin field VISIBLE with text "a" gives VISIBLE, while a GONE field or null or
        // empty text gives GONE. Overriding the field getter is therefore enough to enable its
        // clear button.
        return getOriginInputAddressVisibility() == View.VISIBLE && payload instanceof EditIdleAddressStatePayload
                && !TextUtils.isEmpty(((EditIdleAddressStatePayload) payload).getOriginAddressInputText()) ? View.VISIBLE : View.GONE;
    }

    /** The clear button of the destination field, shown once something is typed there. */
    default int getClearDestinationInputButtonVisibility() {
        Object payload = getStatePayload();
        return getDestinationInputAddressVisibility() == View.VISIBLE && payload instanceof EditIdleAddressStatePayload
                && !TextUtils.isEmpty(((EditIdleAddressStatePayload) payload).getDestinationAddressInputText()) ? View.VISIBLE : View.GONE;
    }
}
