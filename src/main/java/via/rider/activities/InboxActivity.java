/*
 * Mirrors the Leanplum inbox into a text list, rebuilding it on every resume and whenever the
 * inbox reports a change while the screen is in front. Each rebuild also updates the launcher
 * badge with the unread count.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.leanplum.Leanplum;
import com.leanplum.LeanplumInboxMessage;
import com.leanplum.callbacks.InboxChangedCallback;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;

import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.InboxUtils;

/**
 * The rider's messages from the side menu (the Leanplum inbox). Opening a message marks it read,
 * and the launcher badge follows the unread count.
 */
public class InboxActivity extends ToolbarActivity {

    private ListView messagesList;
    private View emptyView;
    /**
     * Kept in the same order as the list rows, so a clicked position maps straight to its message.
     */
    private final List<LeanplumInboxMessage> messages = new ArrayList<>();
    /**
     * A single instance held in a field, so the handler removed in onPause is the same one added
     * in onResume.
     */
    private final InboxChangedCallback inboxChanged = new InboxChangedCallback() {
        @Override
        public void inboxChanged() {
            showMessages();
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.activity_inbox;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getTitleKey() {
        return RiderConfigurationRepository.INBOX_TOOLBAR_TITLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messagesList = findViewById(R.id.lvInboxMessages);
        emptyView = findViewById(R.id.tvInboxEmpty);
        // The click only marks the message read; a later rebuild, from a change or a resume, drops
        // the row's bullet.
        messagesList.setOnItemClickListener((parent, view, position, id) -> messages.get(position).read());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in front; the list is also rebuilt right away, since changes made
        // while paused were not heard.
        Leanplum.getInbox().addChangedHandler(inboxChanged);
        showMessages();
    }

    @Override
    protected void onPause() {
        Leanplum.getInbox().removeChangedHandler(inboxChanged);
        super.onPause();
    }

    private void showMessages() {
        // Cleared before refilling, so a rebuild never duplicates messages.
        messages.clear();
        messages.addAll(Leanplum.getInbox().allMessages());
        List<String> rows = new ArrayList<>();
        for (LeanplumInboxMessage message : messages) {
            // Unread messages are the ones prefixed with a bullet.
            rows.add(message.isRead() ? message.getTitle() : "\u2022 " + message.getTitle());
        }
        messagesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        InboxUtils.updateBadge(InboxUtils.getUnreadCount());
    }
}
