package via.rider.activities.nextrides;

import android.os.Bundle;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import maacom.saptco.R;
import via.rider.activities.ToolbarActivity;

/**
 * The rider's upcoming (prescheduled) journeys. Started from the map or the preschedule proposal with the date the
 * rider picked, whether a proposal is open and the screen it came from.
 */
public class MyNextJourneysActivity extends ToolbarActivity {

    public static final String EXTRA_IS_DURING_PROPOSAL = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
    public static final String EXTRA_SET_DATE = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    public static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_next_journeys;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvScreenTitle)).setText(R.string.my_next_journeys);
        // The map passes the date as milliseconds, the preschedule proposal as a Date.
        Object extra = getIntent().getSerializableExtra(EXTRA_SET_DATE);
        Date setDate = extra instanceof Long ? new Date((Long) extra) : (Date) extra;
        ((TextView) findViewById(R.id.tvScreenSubTitle)).setText(setDate == null
                ? getString(R.string.no_upcoming_journeys)
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(setDate));
    }
}
