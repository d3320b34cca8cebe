package via.rider.activities;

/**
 * The address search screen's side of an address input: an input that takes the back key hands it
 * to the screen through {@link AddressSearchCallback} (see AddressInputView.setKeyBackListener).
 * Nothing in the app opens an address search screen of its own, so only this callback type is here.
 */
public final class AddressSearchActivity {

    private AddressSearchActivity() {
    }

    /** What an address input reports its back key to. */
    public interface AddressSearchCallback {
    }
}
