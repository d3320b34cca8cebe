package via.rider.activities.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import maacom.saptco.R;
import via.rider.activities.ToolbarActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;

/**
 * The rider's tickets screen: from here a ticket is scanned or typed in (AddTicketActivity).
 */
public class TicketsActivity extends ToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TicketsActivity.class);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_tickets;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnAddTicket).setOnClickListener(v -> startActivityWithDefaultAnimation(
                AddTicketActivity.createIntent(this, AccessFromScreenEnum.SideMenu.getValue())));
    }
}
