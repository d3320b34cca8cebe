/*
 * Shows and edits the rider's concessions. onCreate seeds ConcessionsViewModel with the source and
 * the WAV info from the intent, then fetches the list. Every result on the view model's live data
 * goes through onResult into ConcessionsAdapter. A change to a row comes back through
 * onUpdateConcession, which sends either a WAV update or a concession update. After a WAV update,
 * onAccountReloaded stores the account and fetches the list again.
 */
package via.rider.activities.concessions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.ToolbarActivity;
import via.rider.adapters.concessions.ConcessionsAdapter;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField;
import via.rider.frontend.response.BaseConcessionsResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.repository.core.Resource;
import via.rider.infra.frontend.repository.core.Status;
import via.rider.model.viewModel.concessions.ConcessionsViewModel;

/**
 * The rider's concessions (special settings) as the server offers them, under the page title given by the caller:
 * each one's switch, and the fields it asks for when switched on (ConcessionsAdapter); a change is sent through
 * ConcessionsViewModel, the wheelchair-accessible vehicle (the row the view model adds for the account's WAV info)
 * as a profile update. A refused change shows the error and the list as it was.
 */
public class ConcessionsActivity extends ToolbarActivity {

    private static final String EXTRA_WAV_INFO = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_WAV_INFO";
    private static final String EXTRA_SOURCE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_SOURCE";
    private static final String EXTRA_TITLE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_TITLE";

    private ConcessionsViewModel viewModel;
    private ConcessionsAdapter adapter;

    /**
     * The title may be null or empty, in which case the screen falls back to the generic
     * concessions title.
     */
    public static Intent createIntent(Context context, WavInfo wavInfo, String source, String title) {
        Intent intent = new Intent(context, ConcessionsActivity.class);
        intent.putExtra(EXTRA_WAV_INFO, wavInfo);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_concessions;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        ((TextView) findViewById(R.id.tvScreenTitle)).setText(TextUtils.isEmpty(title) ? getString(R.string.concessions) : title);

        // The view model outlives a rotation, but onCreate still fetches again each time the
        // screen is created.
        viewModel = new ViewModelProvider(this).get(ConcessionsViewModel.class);
        viewModel.setSource(getIntent().getStringExtra(EXTRA_SOURCE));
        // The WAV info is set before the first fetch, so the list built from the server's answer
        // can include the WAV row.
        viewModel.updateWavInfo((WavInfo) getIntent().getSerializableExtra(EXTRA_WAV_INFO));
        adapter = new ConcessionsAdapter(this::onUpdateConcession);
        RecyclerView list = findViewById(R.id.rvConcessions);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        viewModel.getResultLiveData().observe(this, this::onResult);
        viewModel.fetchConcessions(getCredentialsOrExit(), getCityId2(), getClientInfo(), getCredentialsOrExit().getId());
    }

    private void onResult(Resource<BaseConcessionsResponse> result) {
        BaseConcessionsResponse response = result.getData();
        // Loading states are skipped even when they carry data, so the list only changes on a
        // final answer. An error that still carries data redraws that data before the dialog,
        // which is how a refused change puts the rows back.
        if (response != null && response.getConcessionsSettings() != null && result.getStatus() != Status.LOADING) {
            adapter.updateConcessions(response.getConcessionsSettings());
        }
        if (result.getStatus() == Status.ERROR) {
            showErrorDialog(result.getError(), null);
        }
    }

    @SuppressWarnings("unchecked")
    private Void onUpdateConcession(Integer id, Boolean isEnabled, ArrayList<Map<String, String>> values,
                                    List<? extends ConcessionDynamicField> fields) {
        // -1 is the id the list uses for the wheelchair-accessible vehicle row, which is saved
        // through the profile instead of the concessions call.
        if (id == -1) {
            // The update response itself is ignored; the reloaded-account callback does the
            // follow-up.
            viewModel.updateWavRequired(getCredentialsOrExit(), getCityId2(), getClientInfo(), isEnabled, response -> { },
                    this::onAccountReloaded, error -> showErrorDialog(error, null));
        } else {
            viewModel.loadConcessions(getCredentialsOrExit(), getCityId2(), getClientInfo(), getCredentialsOrExit().getId(), id,
                    isEnabled, values, (List<ConcessionDynamicField>) fields);
        }
        // The Void return type lets this Java method serve as the adapter's four-argument
        // callback, and null is the only value it can return.
        return null;
    }

    /** The WAV choice saved: the account (with its new WAV info) is kept and the list shown again from the server. */
    private void onAccountReloaded(GetAccountResponse account) {
        // The account is saved and the view model's WAV info replaced before the fetch, so the
        // rebuilt list reflects the new setting.
        ViaRiderApplication.getInstance().getResponseManager2().saveAccountResponse(account);
        viewModel.updateWavInfo(account.getWavInfo());
        viewModel.fetchConcessions(getCredentialsOrExit(), getCityId2(), getClientInfo(), getCredentialsOrExit().getId());
    }
}
