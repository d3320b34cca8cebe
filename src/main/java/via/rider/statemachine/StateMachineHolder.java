/*
 * Holds the process-wide state machine as a lazily made singleton. The first init() or
 * getInstance() call builds it in MapLoadingState with a new IdleStatePayload, then lets each
 * event handler attach itself and registers the analytics log classes. The holder is itself the
 * machine, since ViewActionDispatcher is a StateMachine, so getInstance() and getStateMachine()
 * return the same object. Screens that follow state changes ask isIgnoredState whether to skip a
 * loading state.
 */
package via.rider.statemachine;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.analytics.events.UnsupportedAppVersionErrorCancelBtnAnalytics;
import via.rider.statemachine.analytics.events.UnsupportedAppVersionErrorUpdateBtnAnalytics;
import via.rider.statemachine.analytics.events.idle.ClickIdleCurrentLocationAnalytics;
import via.rider.statemachine.analytics.events.proposal.PaymentMethodNotSupportedNegativeBtnAnalytics;
import via.rider.statemachine.analytics.events.proposal.ProposalCancelledAnalytics;
import via.rider.statemachine.analytics.states.idle.EditDestinationAddressStateAnalytics;
import via.rider.statemachine.analytics.states.idle.EditOriginAddressStateAnalytics;
import via.rider.statemachine.analytics.states.idle.IdleChangePlusOneTypesStateAnalytics;
import via.rider.statemachine.analytics.states.proposal.ProposalExpiredAnalytics;
import via.rider.statemachine.analytics.events.WavToggleUpdateAnalytics;
import via.rider.statemachine.analytics.events.idle.ClickDestinationSuggestionAnalytics;
import via.rider.statemachine.analytics.events.idle.ClickOriginSuggestionAnalytics;
import via.rider.statemachine.analytics.events.idle.ClickOriginSuggestionLocationAnalytics;
import via.rider.statemachine.analytics.events.idle.ClickOriginWhitelistAnalytics;
import via.rider.statemachine.analytics.events.prescheduling.AcceptPrescheduleProposalResponseEventAnalyticsLog;
import via.rider.statemachine.analytics.events.proposal.ConfirmProposalButtonAnalytics;
import via.rider.statemachine.analytics.events.proposal.DestinationReadyForProposalAnalytics;
import via.rider.statemachine.analytics.events.proposal.ExpenseCodeDoneAnalytics;
import via.rider.statemachine.analytics.events.proposal.MultiLegAcceptAnalytics;
import via.rider.statemachine.analytics.events.proposal.PaymentMethodNotSupportedAnnouncementButtonAnalytics;
import via.rider.statemachine.analytics.events.proposal.ProposalDeeplinkAnalytics;
import via.rider.statemachine.analytics.states.idle.SetOriginMovingToFavoriteMarkerStateAnalytics;
import via.rider.statemachine.eventhandlers.AcceptedStateEventHandler;
import via.rider.statemachine.eventhandlers.BoardedStateEventHandler;
import via.rider.statemachine.eventhandlers.IdleEventHandler;
import via.rider.statemachine.eventhandlers.PrescheduleErrorEventHandler;
import via.rider.statemachine.eventhandlers.PrescheduleEventHandler;
import via.rider.statemachine.eventhandlers.ProposalDeeplinkEventHandler;
import via.rider.statemachine.eventhandlers.ProposalErrorEventHandler2;
import via.rider.statemachine.eventhandlers.ProposalEventHandler2;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.loading.MapLoadingWithDeeplinkState;
import via.statemachine.State;
import via.smvvm.ViewActionDispatcher;
import via.statemachine.StateMachine;

/**
 * The app's one state machine. {@link #init()} (from the application's onCreate) makes it, starting
 * in {@link MapLoadingState}, and registers the app's event handlers; everyone else reaches it
 * through {@link #getInstance()} or {@link #getStateMachine()}.
 */
public class StateMachineHolder extends ViewActionDispatcher {

    /** States that screens skip when they follow state changes: the map is still loading. */
    private static final List<Class<? extends State<?>>> IGNORED_STATES =
            Arrays.asList(MapLoadingState.class, MapLoadingWithDeeplinkState.class);

    /**
     * getInstance() reads this outside any lock, so it is volatile to make the write done inside
     * init() visible to other threads.
     */
    private static volatile StateMachineHolder instance;

    /**
     * The constructor is private, so the only instance is the one init() makes. The machine starts
     * from a builder for MapLoadingState that carries a new IdleStatePayload.
     */
    private StateMachineHolder() {
        super(State.builder(MapLoadingState.class).setPayload(new IdleStatePayload()));
    }

    /** Makes the machine and registers the event handlers; later calls keep the same machine. */
    public static synchronized void init() {
        // This check runs again under the class lock. If two threads race through getInstance(),
        // both get the first machine, and its handlers and logs are registered only once.
        if (instance != null) return;
        instance = new StateMachineHolder();
        registerEventHandlers(instance);
        registerAnalyticsLogs(instance);
    }

    /** The app's event handlers register themselves with the machine here. */
    private static void registerEventHandlers(StateMachine stateMachine) {
        // Each handler's constructor receives the machine, and the new object is not stored here,
        // so the attaching happens inside those constructors. When adding a handler, keep the
        // existing order, since the preschedule line depends on coming before the proposal
        // handler.
        new IdleEventHandler(stateMachine);
        new PrescheduleEventHandler(stateMachine); // before the proposal handler: a prescheduled proposal's confirm is its own
        new ProposalEventHandler2(stateMachine);
        new ProposalErrorEventHandler2(stateMachine);
        new ProposalDeeplinkEventHandler(stateMachine);
        new PrescheduleErrorEventHandler(stateMachine);
        new AcceptedStateEventHandler(stateMachine);
        new BoardedStateEventHandler(stateMachine);
    }

    /** The analytics logs of events and states that are in the build (sent once a tracker is set). */
    private static void registerAnalyticsLogs(StateMachine stateMachine) {
        // Event logs and state logs go through this one call; the list mixes both kinds, from the
        // events.* and states.* packages.
        stateMachine.registerAnalyticsLog(ClickIdleCurrentLocationAnalytics.class);
        stateMachine.registerAnalyticsLog(UnsupportedAppVersionErrorCancelBtnAnalytics.class);
        stateMachine.registerAnalyticsLog(UnsupportedAppVersionErrorUpdateBtnAnalytics.class);
        stateMachine.registerAnalyticsLog(PaymentMethodNotSupportedNegativeBtnAnalytics.class);
        stateMachine.registerAnalyticsLog(ProposalCancelledAnalytics.class);
        stateMachine.registerAnalyticsLog(EditOriginAddressStateAnalytics.class);
        stateMachine.registerAnalyticsLog(EditDestinationAddressStateAnalytics.class);
        stateMachine.registerAnalyticsLog(IdleChangePlusOneTypesStateAnalytics.class);
        stateMachine.registerAnalyticsLog(ProposalExpiredAnalytics.class);
        stateMachine.registerAnalyticsLog(WavToggleUpdateAnalytics.class);
        stateMachine.registerAnalyticsLog(ClickDestinationSuggestionAnalytics.class);
        stateMachine.registerAnalyticsLog(ClickOriginSuggestionAnalytics.class);
        stateMachine.registerAnalyticsLog(ClickOriginSuggestionLocationAnalytics.class);
        stateMachine.registerAnalyticsLog(ClickOriginWhitelistAnalytics.class);
        stateMachine.registerAnalyticsLog(AcceptPrescheduleProposalResponseEventAnalyticsLog.class);
        stateMachine.registerAnalyticsLog(ConfirmProposalButtonAnalytics.class);
        stateMachine.registerAnalyticsLog(DestinationReadyForProposalAnalytics.class);
        stateMachine.registerAnalyticsLog(ExpenseCodeDoneAnalytics.class);
        stateMachine.registerAnalyticsLog(MultiLegAcceptAnalytics.class);
        stateMachine.registerAnalyticsLog(PaymentMethodNotSupportedAnnouncementButtonAnalytics.class);
        stateMachine.registerAnalyticsLog(ProposalDeeplinkAnalytics.class);
        stateMachine.registerAnalyticsLog(SetOriginMovingToFavoriteMarkerStateAnalytics.class);
    }

    /**
     * This is a fast path with no lock once instance is set. A call that comes before init()
     * builds the machine here.
     */
    public static StateMachineHolder getInstance() {
        if (instance == null) init();
        return instance;
    }

    /**
     * Returns the same singleton typed as StateMachine, for callers that need only the machine's
     * interface.
     */
    public static StateMachine getStateMachine() {
        return getInstance();
    }

    /** Whether screens should skip a change to a state of this class. */
    public boolean isIgnoredState(Class<?> stateClass) {
        // isAssignableFrom matches the listed classes and any subclass of them. A null stateClass
        // throws NullPointerException.
        for (Class<?> ignored : IGNORED_STATES) {
            if (ignored.isAssignableFrom(stateClass)) return true;
        }
        return false;
    }
}
