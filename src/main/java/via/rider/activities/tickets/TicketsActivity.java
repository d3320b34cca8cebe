/*
 * Shows the rider's tickets as plain text rows in a ListView, with a button to add one. onCreate
 * wires the button and observes the TicketsViewModel's live data. onResume asks the view model to
 * load, so the list is rebuilt from each answer whenever the screen returns, including after
 * AddTicketActivity closes. A successful answer with a ticket list replaces the adapter, an error
 * opens a dialog, and any other status changes nothing.
 */
package via.rider.activities.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;


import maacom.saptco.R;
import via.rider.activities.ToolbarActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.response.tickets.AddExistingTicketResponse;
import via.rider.infra.frontend.repository.core.Status;
import via.rider.util.DialogUtils;
import via.rider.model.viewModel.tickets.TicketsViewModel;

/**
 * The rider's tickets screen: the tickets the server holds for the rider (loaded again each time the
 * screen shows), and from here a ticket is scanned or typed in (AddTicketActivity).
 */
public class TicketsActivity extends ToolbarActivity {

    private TicketsViewModel ticketsViewModel;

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
        // Add opens AddTicketActivity, marked as reached from the side menu.
        findViewById(R.id.btnAddTicket).setOnClickListener(v -> startActivityWithDefaultAnimation(
                AddTicketActivity.createIntent(this, AccessFromScreenEnum.SideMenu.getValue())));
        ListView ticketsList = findViewById(R.id.lvTickets);
        // Scoped to this activity, so the same view model outlives a rotation and keeps its last
        // answer.
        ticketsViewModel = new ViewModelProvider(this).get(TicketsViewModel.class);
        ticketsViewModel.getTicketsLiveData().observe(this, resource -> {
            // A success whose ticket list is null leaves the old rows in place.
            if (resource.getStatus() == Status.SUCCESS && resource.getData().getTickets() != null) {
                List<String> rows = new ArrayList<>();
                for (AddExistingTicketResponse.TicketDetails ticket : resource.getData().getTickets()) {
                    // Activated tickets use a different row string, and a null activated flag
                    // reads as not activated; the ticket id fills the string's format argument.
                    rows.add(getString(Boolean.TRUE.equals(ticket.getActivated()) ? R.string.ticket_row_activated : R.string.ticket_row, ticket.getId()));
                }
                ticketsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            } else if (resource.getStatus() == Status.ERROR) {
                DialogUtils.showErrorDialog(this, resource.getError().getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so tickets added on another screen appear on
        // return.
        ticketsViewModel.loadTickets(getCredentialsOrExit(), getCredentialsOrExit().getId(), getClientInfo(), null);
    }
}
