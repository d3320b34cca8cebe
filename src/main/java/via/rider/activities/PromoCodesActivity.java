/*
 * Collects a promo code, sends it to the server and, when the server accepts it, returns it to the
 * screen that started this one. ToolbarActivity supplies the layout, back arrow and title through
 * the three overrides. onCreate wires the apply button to applyPromoCode, which checks the text
 * locally before any request is made.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import maacom.saptco.R;
import via.rider.frontend.request.RedeemPromoCodeRequest;
import via.rider.util.DialogUtils;

/**
 * Lets the rider type a promo code. Applying a non-empty code closes the screen with RESULT_OK and the code in
 * {@link #EXTRA_PROMO_CODE}, upon which the map refreshes its service areas and prices.
 */
public class PromoCodesActivity extends ToolbarActivity {

    public static final String EXTRA_PROMO_CODE = "via.rider.activities.PromoCodesActivity.EXTRA_PROMO_CODE";

    private EditText promoCodeInput;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_promo_codes;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoCodeInput = findViewById(R.id.etPromoCode);
        findViewById(R.id.btnApplyPromoCode).setOnClickListener(v -> applyPromoCode());
    }

    private void applyPromoCode() {
        // Whitespace is stripped before both the empty check and the request, so "  SAVE10 " is
        // sent and returned as "SAVE10", and a field holding only spaces counts as empty.
        String code = promoCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            promoCodeInput.setError(getString(R.string.promo_code_empty));
            return;
        }
        // the server redeems the code; a refusal shows its message and keeps the screen
        new RedeemPromoCodeRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), code, response -> {
            // The result carries the trimmed code that was sent, not the raw field text; the
            // lambda reads the local copy, so edits to the field after the tap don't change it.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_PROMO_CODE, code));
            finish();
        }, error -> DialogUtils.showErrorDialog(this, error.getFrontendError())).send();
    }
}
