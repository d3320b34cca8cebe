package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.ProfileUtils;

/**
 * Base of the screens that list the rider's payment methods per profile and let the rider pick the
 * default card: it keeps where the screen was opened from, the profiles flow, the chosen default
 * card and the progress view, shows the cards of the cached account, and hands an added or edited
 * card (request code 14) to {@link #onEditCardResult}.
 */
public abstract class BasePaymentMethodsActivity extends PaymentMethodActivity {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BasePaymentMethodsActivity.class);

    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN";
    public static final String EXTRA_PROFILES_FLOW = "via.rider.activities.BasePaymentMethodsActivity.EXTRA_PROFILES_FLOW";
    public static final String EXTRA_PERSONA_ID = "via.rider.activities.BasePaymentMethodsActivity.EXTRA_PERSONA_ID";
    public static final String RESULT_EXTRA_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD";

    protected View progressLayout;
    /** The toolbar button that creates a new profile; null when the layout has none. */
    @Nullable
    protected View createButton;
    protected RecyclerView cardsRecyclerView;
    protected AccessFromScreenEnum accessFromScreen;
    @Nullable
    protected ProfileUtils.ProfilesFlow profilesFlow;
    /** The chosen default card; -1 while none is chosen. */
    protected long defaultCardId = -1;
    /** The profile this screen shows: the current one when the screen opens. */
    @Nullable
    protected PersonaInfo personaInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        createButton = findViewById(R.id.create_button);
        cardsRecyclerView = findViewById(R.id.rvPaymentDefaults);
        accessFromScreen = getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN)
                ? (AccessFromScreenEnum) getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN) : AccessFromScreenEnum.Billing;
        profilesFlow = getIntent().hasExtra(EXTRA_PROFILES_FLOW)
                ? (ProfileUtils.ProfilesFlow) getIntent().getSerializableExtra(EXTRA_PROFILES_FLOW) : null;
        // The profile the rider opened (its id as an extra), else the current one.
        PersonaInfo opened = ProfileUtils.getPersonaInfo(getIntent().hasExtra(EXTRA_PERSONA_ID) ? getIntent().getLongExtra(EXTRA_PERSONA_ID, -1L) : null);
        PersonaInfo current = opened != null ? opened : ProfileUtils.getCurrentPersona();
        personaInfo = current;
        defaultCardId = current != null ? ProfileUtils.getDefaultCardId(current.getPersonaId()) : -1;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_credit_card_activity;
    }

    /** The profiles flow this screen belongs to, or null. */
    public abstract ProfileUtils.ProfilesFlow getProfilesFlowType();

    public abstract boolean isCommuterBenefitShown();

    public abstract void onDefaultCardIdChanged(long cardId);

    /** Shows the cards again from the cached account. */
    public abstract void refreshCardList();

    /** Opens the promo codes; screens that offer them override this. */
    public void openPromoCodes() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCards(ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse());
    }

    /**
     * Shows the cards of this account; nothing changes while no account has arrived. In a profiles flow the account's
     * cards are listed, the chosen default checked; a tap chooses it.
     */
    protected void showCards(@Nullable GetAccountResponse accountResponse) {
        if (accountResponse == null) {
            return;
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        if (getProfilesFlowType() != null && cardsRecyclerView != null && accountResponse.getRiderAccount() != null
                && accountResponse.getRiderAccount().getPaymentMethodDetails() != null) {
            List<PaymentMethodDetails> cards = accountResponse.getRiderAccount().getPaymentMethodDetails();
            if (cardsRecyclerView.getLayoutManager() == null) cardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            cardsRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_single_choice, parent, false)) { };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    PaymentMethodDetails card = cards.get(position);
                    CheckedTextView row = (CheckedTextView) holder.itemView;
                    row.setText(ProfileUtils.getPaymentMethodDisplayName(card));
                    row.setChecked(card.getId() != null && card.getId() == defaultCardId);
                    row.setOnClickListener(v -> {
                        selectCardInAdapter(card);
                        notifyDataSetChanged();
                    });
                }

                @Override
                public int getItemCount() {
                    return cards.size();
                }
            });
        }
        refreshCardList();
    }

    /** A card was added or edited: the cards are shown again. */
    protected void onEditCardResult(Intent intent, AddEditCreditCardResponse addEditCreditCardResponse) {
        showCards(ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse());
    }

    /** Makes this payment method the chosen default card. */
    protected void selectCardInAdapter(@Nullable PaymentMethodDetails paymentMethodDetails) {
        if (paymentMethodDetails == null || paymentMethodDetails.getId() == null) {
            return;
        }
        defaultCardId = paymentMethodDetails.getId();
        onDefaultCardIdChanged(defaultCardId);
        refreshCardList();
    }

    /** Notes, for a later look at failed requests, where a request's result was handled. */
    protected void logRequestFailure(RequestFailureInvestigation investigation) {
        LOGGER.info("request result handled at " + investigation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(RESULT_EXTRA_CARD)) {
            onEditCardResult(data, (AddEditCreditCardResponse) data.getSerializableExtra(RESULT_EXTRA_CARD));
        }
    }
}
