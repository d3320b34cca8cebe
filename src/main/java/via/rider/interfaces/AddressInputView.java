/*
 * Contract for a view that holds address input. Text, clearing, enabling and animation are keyed
 * by AddressType, while getAddressInput takes no type. Callers also set the view's visibility,
 * focus, suggestions adapter, search progress visibility, key-back callback and a TextWatcher for
 * text changes.
 */
package via.rider.interfaces;

import android.animation.AnimatorListenerAdapter;
import android.text.TextWatcher;
import android.view.View;

import via.rider.activities.AddressSearchActivity;
import via.rider.adapters.AddressSuggestionsAdapterNew;
import via.rider.model.AddressType;

public interface AddressInputView {
    void setAddressInput(AddressType type, String str);

    String getAddressText(AddressType type);

    void clearAddress(AddressType type);

    void setAddressEnabled(boolean isEnabled, AddressType type);

    String getAddressInput();

    View getAddressView();

    /**
     * The int follows android View visibility values such as View.VISIBLE or View.GONE.
     */
    void setAddressVisibility(int visibility);

    void animateAddressView(AddressType addressType, AnimatorListenerAdapter adapter);

    void setAddressFocus(boolean isFocused);

    void setAddressSuggestionsAdapter(AddressSuggestionsAdapterNew adapter);

    void setKeyBackListener(AddressSearchActivity.AddressSearchCallback callback);

    void setSearchAddressProgressVisibility(int visibility);

    void setTextChangeListener(TextWatcher textWatcher);
}
