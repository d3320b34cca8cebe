package via.rider.activities.concessions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import maacom.saptco.R;
import via.rider.activities.ToolbarActivity;
import via.rider.frontend.entity.rider.WavInfo;

/**
 * Shows the rider's concession (wheelchair-accessible vehicle) setting under the page title given by the caller.
 */
public class ConcessionsActivity extends ToolbarActivity {

    private static final String EXTRA_WAV_INFO = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_WAV_INFO";
    private static final String EXTRA_SOURCE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_SOURCE";
    private static final String EXTRA_TITLE = "via.rider.activities.concessions.ConcessionsActivity.EXTRA_TITLE";

    public static Intent createIntent(Context context, WavInfo wavInfo, String source, String title) {
        Intent intent = new Intent(context, ConcessionsActivity.class);
        if (wavInfo != null) {
            intent.putExtra(EXTRA_WAV_INFO, wavInfo.getWavTitle());
            intent.putExtra(EXTRA_WAV_INFO + ".IS_WAV", wavInfo.isWav());
        }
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
        String wavTitle = getIntent().getStringExtra(EXTRA_WAV_INFO);
        boolean isWav = getIntent().getBooleanExtra(EXTRA_WAV_INFO + ".IS_WAV", false);
        ((TextView) findViewById(R.id.tvScreenSubTitle)).setText(TextUtils.isEmpty(wavTitle)
                ? getString(isWav ? R.string.concessions_wav_on : R.string.concessions_wav_off) : wavTitle);
    }
}
