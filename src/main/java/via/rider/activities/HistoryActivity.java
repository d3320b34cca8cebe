package via.rider.activities;

import maacom.saptco.R;

import via.rider.repository.RiderConfigurationRepository;

/**
 * The rider's past rides, from the side menu. The app asks its server for no ride history, so the
 * screen holds its title and the note that there are no past rides to show.
 */
public class HistoryActivity extends ToolbarActivity {

    @Override
    public int getLayoutResId() {
        return R.layout.activity_history;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getTitleKey() {
        return RiderConfigurationRepository.HISTORY_TOOLBAR_TITLE;
    }
}
