/*
 * Exercises ActionCompletionTracker. Actions are registered by name with addActionsStarted and
 * marked done one at a time with markActionFinished. An observer added with addObserver hears
 * exactly once, when the last pending action finishes, and is not kept for later rounds.
 */
package via.rider.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionCompletionTrackerTest {

    @Test
    public void observersHearOnceWhenTheLastActionFinishes() {
        ActionCompletionTracker tracker = new ActionCompletionTracker();
        AtomicInteger calls = new AtomicInteger();
        tracker.addActionsStarted(Arrays.asList("price", "route"));
        tracker.addObserver((o, arg) -> calls.incrementAndGet());

        // With route still pending, finishing price alone must not notify.
        tracker.markActionFinished("price");
        assertEquals(0, calls.get());
        assertTrue(tracker.isActionFinished("price"));
        assertFalse(tracker.isActionFinished("route"));

        tracker.markActionFinished("route");
        assertEquals(1, calls.get());
        assertTrue(tracker.allActionsFinished());

        // The observer was dropped after its notification.
        tracker.addActionsStarted(Arrays.asList("price"));
        tracker.markActionFinished("price");
        assertEquals(1, calls.get());
        // A name that was never started counts as not finished.
        assertFalse(tracker.isActionFinished("unknown"));
    }
}
