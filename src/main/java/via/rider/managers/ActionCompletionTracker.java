/*
 * Tracks a set of named actions and notifies observers once every tracked action has been marked
 * finished. addActionsStarted starts a new round; each markActionFinished records one action and
 * re-checks the whole set. After notifying, it removes all observers, so an observer must register
 * again for the next round.
 */
package via.rider.managers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import via.rider.infra.logging.ViaLogger;

public class ActionCompletionTracker extends Observable {
    private ViaLogger logger = ViaLogger.getLogger(ActionCompletionTracker.class);
    /**
     * Maps an action name to whether it has finished; the map is synchronized for individual
     * calls.
     */
    private Map<String, Boolean> finishedActions;

    public ActionCompletionTracker() {
        finishedActions = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Replaces the tracked actions with the given ones, all marked as not finished.
     */
    public void addActionsStarted(List<String> actions) {
        logger.debug("addActionStarted(): " + actions);
        finishedActions.clear();
        for (String action : actions) {
            finishedActions.put(action, false);
        }
    }

    public void markActionFinished(String action) {
        if (finishedActions != null) {
            // Marking a name that was never started adds it as already finished.
            finishedActions.put(action, true);
        }
        // This check runs on every call, so if every tracked action is already finished, observers
        // are notified again.
        notifyIfFinished();
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    @Override
    public void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    /**
     * An empty map counts as all finished, so this returns true. Each unfinished action is logged.
     */
    public boolean allActionsFinished() {
        boolean allFinished = true;
        for (Map.Entry<String, Boolean> entry : finishedActions.entrySet()) {
            if (!entry.getValue()) {
                allFinished = false;
                logger.debug("notifyIfFinished() not finished yet - " + entry.getKey() + finishedActions.toString());
            }
        }
        return allFinished;
    }

    public boolean isActionFinished(String action) {
        // An unknown action gives false; the containsKey check keeps get from returning null
        // before it is unboxed.
        return finishedActions != null && finishedActions.containsKey(action) && finishedActions.get(action);
    }

    private void notifyIfFinished() {
        if (allActionsFinished()) {
            logger.debug("BOOK_FLOW, notifyIfFinished() finished");
            setChanged();
            notifyObservers();
            // Observers are dropped after a single notification.
            deleteObservers();
        }
    }
}
