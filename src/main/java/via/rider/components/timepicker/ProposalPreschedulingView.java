/*
 * Drives a booking sheet where the rider picks a ride start time from prescheduled timeslots, can
 * make the ride recurring, and chooses when the recurrence ends. Timeslot responses are read from
 * PreschedulingTimeslotsRepository by tab tag. setPrescheduledResponses builds the tabs and loads
 * the first usable response. setTimeslotsResponse converts the opening timestamps off the main
 * thread, then setupScheduler and onTimeslotsReady configure the wheels. The working RideSchedule
 * lives in RideScheduleRepository, and every handler reads and writes it through getRideSchedule.
 * Three collapsible sections (0 start time, 1 repeat, 2 repeat end) are switched by showSection,
 * which records displayedSection and notifies the flipper and height observers.
 */
package via.rider.components.timepicker;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.analytics.logs.trip.prescheduling.PrescheduleSectionLog;
import via.rider.analytics.logs.trip.prescheduling.PrescheduleSectionRepeatLog;
import via.rider.analytics.logs.trip.prescheduling.PrescheduleTabSelectedLog;
import via.rider.analytics.logs.trip.prescheduling.PrescheduleTimetableOpenedLog;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.booking.AbstractBookingHeaderView;
import via.rider.components.timepicker.timeslots.DayChangeListener;
import via.rider.components.timepicker.timeslots.DayOfWeek;
import via.rider.components.timepicker.timeslots.RecurringRideDaysLayout;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.components.tracking.BookingFlowSteps;
import via.rider.components.tracking.BookingFlowStepsBase;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.statemachine.StateMachineHolder;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.util.DateTimeUtils;
import via.rider.util.RelativeDateTimeUtils;
import via.rider.util.TextDisplayUtils;
import via.statemachine.Event;
import via.statemachine.utils.ActionCallback;

/**
 * Acts as its own click handler for the section headers, as the repeat-option and end-day
 * listener, and, through schedulePicker.setScheduleListener(this), as the receiver of schedule
 * changes from the time picker.
 */
public class ProposalPreschedulingView
        extends AbstractBookingHeaderView
        implements
        View.OnClickListener,
        WheelRepeatPicker.RepeatOptionSelectionListener,
        WheelDayPicker.OnDaySelectedListener,
        DayChangeListener {

    /**
     * onTimeslotsSelected fires whenever a tab's response is loaded: the first usable tab, a user
     * tab change, or a restore. onButtonDrawableChanged fires on every onTabChanged. Both are
     * called on tabColorListener without a null check, so setOnTabColorChanged must be called
     * before any responses are set.
     */
    public interface TabColorChangedListener {
        void onTimeslotsSelected(@Nullable String tabTag, @Nullable PrescheduledTimeslotsResponse response);
        void onButtonDrawableChanged(int drawableRes);
    }

    /**
     * Receives the section index that showSection has just applied, after the section views have
     * been updated.
     */
    public interface ScheduleFlipperListener {
        void onSectionChanged(int displayedSection);
    }

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProposalPreschedulingView.class);

    public BookingFlowTrackingHeaderView flowTrackingHeader;
    private TabLayout tabLayout;
    private View mainScrollView;
    private ViewGroup scheduleContainer;
    private View summaryButtonsContainer;
    private TextView titleText;
    private TextView subtitleText;
    private CheckableImageView startTimeSelector;
    private RelativeLayout repeatButtonsContainer;
    private WheelRepeatPicker repeatPicker;
    private TextView recurringTitle;
    private Switch recurringToggle;
    private Switch endRecurringToggle;
    private CheckableImageView endRecurringSelector;
    private WheelDayPicker endDatePicker;
    private CustomTextView repeatEndSubtitleText;
    private View recurringContent;
    private View repeatEndContainer;
    private View repeatEndTitleContainer;
    private RecurringRideDaysLayout recurringDaysLayout;
    /**
     * Holds the last section passed to showSection. The section updaters compare against it before
     * showSection overwrites it, so analytics log only when the rider moves to a different
     * section.
     */
    private int displayedSection = 0;
    /**
     * Copied from each response's isAllowEmptyEndDateTimestamp. When true, the end of recurrence
     * is a switch and the end date may be null ("never ending"). When false, a checkable selector
     * is shown instead and the end date defaults to the last available slot.
     */
    private boolean endDateAllowsEmpty;

    private ScheduleFlipperListener scheduleFlipperListener;
    private Disposable disposable;

    /**
     * Set in onTimeslotsReady when any series option is a custom daily type. In that case the
     * weekday layout replaces the repeat wheel, and the wheel's selection events are ignored.
     */
    private boolean customDailyRecurring;
    /**
     * Series options from the latest response. onScheduleChanged only refreshes the repeat option
     * when this list is non-empty.
     */
    @Nullable
    private List<RecurringOption> seriesTypes;
    private Observer<Void> heightChangeObserver;
    private TextView accessibilitySetTimeView;
    private TextView accessibilitySetDateView;
    private SchedulerOpenAnalyticsLog.TimetableAnalyticsListener timetableAnalytics;
    /**
     * Together with schedulerOpenTracked, this flag makes each analytics event fire at most once
     * per load; setPrescheduledResponses clears both.
     */
    private boolean timeslotsViewTracked;
    private boolean schedulerOpenTracked;
    private View ctaBottomLine;
    private RideSchedulePicker schedulePicker;
    private TabColorChangedListener tabColorListener;
    private String origin = "book_ride";
    private BookingFlowTrackingStep step = BookingFlowTrackingStep.SCHEDULE;

    private FeatureToggleRepository featureToggleRepository;
    private RideScheduleRepository rideScheduleRepository;

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, flips to VISIBLE, so a view toggled twice
     * through this helper ends up VISIBLE rather than back to INVISIBLE.
     */
    private int getOppositeVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Slots shown as a median are offset by half their length. For example, 900 seconds gives 900
     * / 2 * 1000 = 450000 ms. The division is integer, so 901 seconds gives the same result. Every
     * other format type gives 0.
     */
    private long getHalfDurationMillis(@NonNull PrescheduledTimeslotsResponse response) {
        return TimeslotFormatType.MEDIAN.equals(response.getTimeslotFormatType()) ? (long) response.getTimeslotDurationSec() / 2 * 1000 : 0;
    }

    /**
     * When an empty end date is allowed and its switch is off, any given date is replaced with
     * null. The result is stored on the schedule and shown in the subtitle, either as relative
     * text or as the never-ending string.
     */
    private void updateRecurringEndDate(Date endDate) {
        if (endDateAllowsEmpty && !endRecurringToggle.isChecked() && endDate != null) {
            endDate = null;
        }

        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule != null) {
            rideSchedule.setRecurringEndDate(endDate);
        }

        if (endDate != null) {
            String relativeEndDateString = RelativeDateTimeUtils.formatRelativeTime(getContext(), endDate.getTime());
            repeatEndSubtitleText.setText(getContext().getString(maacom.saptco.R.string.scheduler_title_repeat_end_subtitle_patten, TextDisplayUtils.trimText(relativeEndDateString)));
        } else {
            repeatEndSubtitleText.setText(getContext().getString(maacom.saptco.R.string.scheduler_title_repeat_end_subtitle_never_ending));
        }
    }

    private void initViews(@NonNull Context context) {
        // Inflates the layout into this view, so every findViewById below searches its children.
        inflate(context, maacom.saptco.R.layout.prescheduling_timeslots_sheet_layout, this);

        ViewGroup vfPreschedulingFlipper = (ViewGroup) findViewById(maacom.saptco.R.id.vfPreschedulingFlipper);
        LayoutTransition layoutTransition = new LayoutTransition();
        // Collapsing sections disappear at once, while appearing and resize changes in the flipper
        // still animate.
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        vfPreschedulingFlipper.setLayoutTransition(layoutTransition);

        featureToggleRepository = new FeatureToggleRepository(context);
        rideScheduleRepository = RideScheduleRepository.getInstance();

        flowTrackingHeader = findViewById(maacom.saptco.R.id.flowTrackingHeader);
        tabLayout = findViewById(maacom.saptco.R.id.tabLayout_departArrive);
        ctaBottomLine = findViewById(maacom.saptco.R.id.preschedulingCallToActionBottomLine);
        mainScrollView = findViewById(maacom.saptco.R.id.svPreschedulingMain);
        scheduleContainer = findViewById(maacom.saptco.R.id.llScheduleContainer);
        schedulePicker = findViewById(maacom.saptco.R.id.tpSchedulePicker);
        accessibilitySetTimeView = findViewById(maacom.saptco.R.id.tvAccessibilitySetTime);
        summaryButtonsContainer = findViewById(maacom.saptco.R.id.rlPreschedulingSummaryButtonsContainer);
        titleText = findViewById(maacom.saptco.R.id.tvRideScheduleTitle);
        subtitleText = findViewById(maacom.saptco.R.id.tvRideScheduleSubtitle);
        startTimeSelector = findViewById(maacom.saptco.R.id.civStartTimeSelector);
        recurringContent = findViewById(maacom.saptco.R.id.preschedulingSectionRepeatContent);
        repeatButtonsContainer = findViewById(maacom.saptco.R.id.rlPreschedulingRepeatButtonsContainer);
        recurringTitle = findViewById(maacom.saptco.R.id.tvRecurringTitle);
        recurringToggle = findViewById(maacom.saptco.R.id.btnRecurringToggle);
        repeatPicker = findViewById(maacom.saptco.R.id.dpRepeatPicker);
        recurringDaysLayout = findViewById(maacom.saptco.R.id.recurringRideDaysLayout);
        repeatEndContainer = findViewById(maacom.saptco.R.id.repeatEndContainer);
        repeatEndTitleContainer = findViewById(maacom.saptco.R.id.rlPreschedulingRepeatEndTitleContainer);
        repeatEndSubtitleText = findViewById(maacom.saptco.R.id.ivPreschedulingRepeatEndEndingText);
        endDatePicker = findViewById(maacom.saptco.R.id.dpEndDatePicker);
        accessibilitySetDateView = findViewById(maacom.saptco.R.id.tvAccessibilitySetEndDate);
        endRecurringSelector = findViewById(maacom.saptco.R.id.civEndRecurringSelector);
        endRecurringToggle = findViewById(maacom.saptco.R.id.btnEndRecurringToggle);

        // Must run after every view above has been found, because it attaches listeners to them
        // and dereferences them.
        setupListeners();
    }

    private void notifyHeightChanged() {
        if (heightChangeObserver != null) {
            heightChangeObserver.onChanged(null);
        }
    }

    /**
     * Logs only when the view is visible after the toggle and differs from displayedSection.
     * Because showSection updates displayedSection only after the sections change, reopening the
     * section that is already shown logs nothing.
     */
    private void trackSectionChange(int section, String arrivalDepart, View view) {
        if (view.getVisibility() == VISIBLE
                && getDisplayedSection() != section) {
            EventTracker.getInstance(getContext()).trackAnalyticsLog(new PrescheduleSectionLog(arrivalDepart));
        }
    }

    private boolean isOnDemandBlocked() {
        return featureToggleRepository.shouldBlockOnDemandBooking();
    }

    private void updateAccessibilityVisibility() {
        // The helper text views for setting time and date appear only while voice-over is enabled.
        // Their content descriptions are rebuilt on every call.
        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();
        accessibilitySetTimeView.setVisibility(isVoiceOverEnabled ? VISIBLE : GONE);
        accessibilitySetDateView.setVisibility(isVoiceOverEnabled ? VISIBLE : GONE);

        accessibilitySetTimeView.setContentDescription(getResources().getString(
                maacom.saptco.R.string.talkback_tap_to_set_time, getResources().getString(maacom.saptco.R.string.tap_to_set_time))
        );
        accessibilitySetDateView.setContentDescription(getResources().getString(
                maacom.saptco.R.string.talkback_tap_to_set_date, getResources().getString(maacom.saptco.R.string.tap_to_set_date))
        );
    }

    private void updateEndRecurringVisibility() {
        // Exactly one end-of-recurrence control is visible: the switch when an empty end date is
        // allowed, otherwise the checkable selector.
        endRecurringToggle.setVisibility(endDateAllowsEmpty ? VISIBLE : GONE);
        endRecurringSelector.setVisibility(endDateAllowsEmpty ? GONE : VISIBLE);
    }

    private String getTabTag(int position) {
        // Tabs built in setPrescheduledResponses carry String tags. getTabAt returns null for an
        // out-of-range position, and this method does not check for it.
        return (String) tabLayout.getTabAt(position).getTag();
    }

    private void setEndRecurringListener() {
        endRecurringToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onEndRecurringChanged(compoundButton, isChecked));
    }

    /**
     * The label is captured when the delegate is created, so this must be called again after each
     * expand or collapse to keep the announced action ("expand" when closed, "collapse" when open)
     * correct.
     */
    private void setAccessibilityExpandAction(boolean isClosed, View view) {
        final String actionLabel = isClosed
                ? getContext().getString(maacom.saptco.R.string.talkback_expand)
                : getContext().getString(maacom.saptco.R.string.talkback_collapse);

        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, actionLabel));
            }
        });
    }

    /**
     * Completion for a user tab change: the schedule picker is reset only when loading reported
     * success.
     */
    private void refreshPickerIfTrue(Boolean success) {
        if (Boolean.TRUE.equals(success)) {
            resetSchedulePicker();
        }
    }

    /**
     * Completion for restoreSchedule. Listeners were cleared before loading, so tab.select does
     * not start a second load. onTabChanged(false) then only restyles the tabs and collapses the
     * repeat sections. Finally the user listener is attached again.
     */
    private void selectTabAndRefresh(TabLayout.Tab tab, Boolean success) {
        tab.select();
        onTabChanged(tabLayout.getSelectedTabPosition(), false);
        setupTabListener();
    }

    private void setRecurringListener() {
        recurringToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> onRecurringChanged(compoundButton, isChecked));
    }

    private void updateSubtitle() {
        // Only the "arrival" and "departure" tags change the subtitle. An empty tag, or any other
        // tag, leaves the previous text in place.
        String tabTag = getSelectedTimeslotMethod();

        if (TextUtils.isEmpty(tabTag)) {
            return;
        }

        if ("arrival".equals(tabTag)) {
            subtitleText.setText(getContext().getString(maacom.saptco.R.string.scheduler_arrive_by_subtitle));
        } else if ("departure".equals(tabTag)) {
            subtitleText.setText(getContext().getString(maacom.saptco.R.string.scheduler_depart_at_subtitle));
        }
    }

    /**
     * Switching on defaults the end date to the schedule picker's last available slot and opens
     * the end section with animation. Switching off collapses everything and stores a null end
     * date. It also re-sets the switch silently, so this handler does not run again.
     */
    private void onEndRecurringChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            updateRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
            openSection(2, true);
        } else {
            hideAllSections();
            setEndRecurringToggleSwitchState(false);
            updateRecurringEndDate(null);
        }

        notifyHeightChanged();
        setEndRecurringLayoutOnClickListener(isChecked);
    }

    private void setupListeners() {
        recurringDaysLayout.setOnDaysSelectedListener(selectedDays -> onRecurringDaysSelected(selectedDays));
        setRecurringListener();

        // Picks one text-size dimension for 24-hour clocks and another for 12-hour clocks.
        schedulePicker.setTextSize(DateFormat.is24HourFormat(getContext())
                ? getResources().getDimensionPixelSize(maacom.saptco.R.dimen.expense_code_suggestions_text_size)
                : getResources().getDimensionPixelSize(maacom.saptco.R.dimen.scheduler_text_size)
        );

        summaryButtonsContainer.setOnClickListener(this);
        repeatEndTitleContainer.setOnClickListener(this);
        repeatPicker.setRepeatOptionSelectionListener(recurringOption -> onRepeatOptionChanged(recurringOption));
        endDatePicker.setOnDaySelectedListener((picker, position, dayText, date) -> handleDaySelected(picker, position, dayText, date));

        setupTabListener();
        accessibilitySetTimeView.setOnClickListener(v -> onStartDateClick(v));
        accessibilitySetDateView.setOnClickListener(v -> onEndDateClick(v));
        updateAccessibilityVisibility();
    }

    /**
     * The result becomes allowEmptyTimeslots, which enables the "now" entry. If on-demand booking
     * is not blocked, the result is true. If it is blocked, the result is true only when the
     * repository has a today-now booking type and the tag is not "arrival". For example, blocked
     * with "departure" gives true, and blocked with "arrival" gives false.
     */
    private boolean isTimeslotTypeAllowed(String tabTag) {
        return (PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType() && !"arrival".equals(tabTag)) || !isOnDemandBlocked();
    }

    /**
     * Needs a non-null start time on the schedule, because Calendar.setTime dereferences it. The
     * dialog opens on the current start date, and its range runs from one day before the picker's
     * first available date to its last available day.
     */
    private void showStartDatePicker() {
        Date timeSlot =  getRideSchedule().getStartTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timeSlot);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // After a date is chosen, onStartDateSet opens the time dialog for that date.
        final DatePickerDialog dialog = new DatePickerDialog(getContext(),maacom.saptco.R.style.AppDialogStyle, (view, year1, month1, day1) -> onStartDateSet(view, year1, month1, day1), year, month, day);

        calendar.setTime(schedulePicker.getFirstAvailableDate());
        calendar.add(Calendar.DATE, -1);
        long firstAvailableDate = calendar.getTimeInMillis();
        Date lastAvailableDate = schedulePicker.getLastAvailableDay();

        dialog.getDatePicker().setMinDate(firstAvailableDate);
        dialog.getDatePicker().setMaxDate(lastAvailableDate.getTime());

        dialog.show();
        // Counts as opening the timetable; onTimetableOpened logs this only once per load.
        onTimetableOpened();
    }

    /**
     * When no schedule exists, the calendar stays at the current time. When a schedule exists, its
     * recurring end date must be non-null for setTime. The allowed range comes from the end-date
     * wheel, starting one day before its first date.
     */
    private void showEndDatePicker() {
        Calendar calendar = Calendar.getInstance();

        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule != null) {
            calendar.setTime(rideSchedule.getRecurringEndDate());
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dialog = new DatePickerDialog(getContext(),maacom.saptco.R.style.AppDialogStyle, (view, year1, month1, day1) -> onEndDateSet(view, year1, month1, day1), year, month, day);

        calendar.setTime(endDatePicker.getFirstAvailableDate());
        calendar.add(Calendar.DATE, -1);
        long firstAvailableDate = calendar.getTimeInMillis();
        Date lastAvailableDate = endDatePicker.getLastAvailableDate();

        dialog.getDatePicker().setMinDate(firstAvailableDate);
        dialog.getDatePicker().setMaxDate(lastAvailableDate.getTime());

        dialog.show();
    }

    /**
     * Runs when the schedule picker reports it has finished initializing. It stores the slot
     * format and the half-slot offset on the schedule, syncs the end-date wheel and the repeat
     * options, reselects the saved start time, and finally reports success to onComplete.
     */
    private void onTimeslotsReady(PrescheduledTimeslotsResponse response, RecurringType recurringSeriesType, ActionCallback<Boolean> onComplete) {
        getRideSchedule().setTimeSlotFormatType(response.getTimeslotFormatType());
        getRideSchedule().setTimeSlotsOffset(getHalfDurationMillis(response));

        // When an empty end date is not allowed, the end date defaults to the last available slot.
        if (getRideSchedule().getRecurringEndDate() == null && !endDateAllowsEmpty) {
            getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
        }

        customDailyRecurring = false;
        seriesTypes = response.getSeriesTypes();
        if (!ListUtils.isEmpty(seriesTypes)) {
            // The end wheel shares the start picker's days but has no "now" entry.
            endDatePicker.setShowNow(false);
            endDatePicker.setDays(schedulePicker.getDays());
            if (getRideSchedule().getRecurringEndDate() != null) {
                int selectedItemPosition = endDatePicker.getPositionForDate(getRideSchedule().getRecurringEndDate());
                // A position of -1 means the saved date is not among the wheel's days, so the
                // wheel keeps its position; setItemByTimestamp still runs below.
                if (selectedItemPosition != -1) {
                    endDatePicker.setSelectedItemPosition(selectedItemPosition);
                }
                endDatePicker.setItemByTimestamp(getRideSchedule().getRecurringEndDate().getTime());
            }

            // Re-reads the date the wheel is actually showing, so the stored end date matches what
            // is displayed.
            updateRecurringEndDate(endDatePicker.getCurrentDate());

            for (RecurringOption option : seriesTypes) {
                if (option.isCustomDailyType()) {
                    customDailyRecurring = true;
                    break;
                }
            }

            // With custom daily recurrence the wheel is not populated, because the weekday layout
            // takes its place.
            if (!customDailyRecurring) {
                repeatPicker.setOptions(seriesTypes, getRideSchedule() == null ? null : recurringSeriesType, getRideSchedule() != null ? getRideSchedule().getStartTime() : null);
            }
            setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
        } else {
            setRideScheduleRepeatButtonsContainerVisibility(GONE);
            recurringContent.setVisibility(GONE);
            repeatPicker.setOptions(Collections.emptyList(), null, null);
        }

        // Selects the saved start day and time in the picker, then feeds the picker's resulting
        // schedule back through onScheduleChanged to update the title and the repeat state.
        if (getRideSchedule().getStartTime() != null) {
            schedulePicker.selectDayByTimestamp(getRideSchedule().getStartTime().getTime());
            schedulePicker.selectTimeByTimestamp(getRideSchedule().getStartTime().getTime());
        }
        onScheduleChanged(schedulePicker.getRideSchedule());

        if (null != onComplete) {
            onComplete.call(true);
        }
        LOGGER.debug("Prescheduling: scheduler is ready");
    }

    /**
     * Opens on the current start time's hour and minute, using the device's 12- or 24-hour
     * setting. The same Calendar instance is passed on, and onStartTimeSet rewrites it onto
     * finalDate.
     */
    private void showTimePicker(Date finalDate) {
        Date timeSlot =  getRideSchedule().getStartTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timeSlot);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        boolean is24HourFormat = DateFormat.is24HourFormat(ViaRiderApplication.getInstance());

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                maacom.saptco.R.style.AppDialogStyle, (view, selectedHour, selectedMinute) -> onStartTimeSet(calendar, finalDate, view, selectedHour, selectedMinute), hour, minute, is24HourFormat);
        timePickerDialog.show();
    }

    private void setupScheduler(final PrescheduledTimeslotsResponse response, final ActionCallback<Boolean> onComplete, boolean allowEmptyTimeslots, List<Date> allowedDates) throws Exception {
        // The series type is captured here, before onTimeslotsReady runs onScheduleChanged, which
        // can rewrite it through onRepeatOptionSelected.
        final RecurringType recurringSeriesType = getRideSchedule().getRecurringSeriesType();
        // Registered before setTimeslots, so the readiness callback that follows it finds this
        // listener in place.
        schedulePicker.setPickerInitializationFinishedListener(() -> onTimeslotsReady(response, recurringSeriesType, onComplete));

        List<Date> timeslots = new ArrayList<>();
        // A "now" entry is added when empty timeslots are allowed or when there are no dates. For
        // example, an empty allowedDates list leaves only that entry.
        if (allowEmptyTimeslots || ListUtils.isEmpty(allowedDates)) {
            timeslots.add(new Date(1)); // placeholder entry for the "now" option
        }
        timeslots.addAll(allowedDates);

        schedulePicker.setTimeslots(timeslots, response.getTimeslotDurationSec(), response.getTimeslotFormatType(), getHalfDurationMillis(response));
        schedulePicker.setScheduleListener(this);
        recurringDaysLayout.setOperatingDays(response.getOperatingDays());

        // restore picker state
        boolean isRecurringSelectedOption = recurringSeriesType != null && !RecurringType.OT.equals(recurringSeriesType);
        // OT counts as a one-time ride, so recurring days are restored only for other series
        // types.
        if (recurringSeriesType != null) {
            schedulePicker.setRecurringType(recurringSeriesType);
            repeatPicker.setSelectedItem(recurringSeriesType);
            recurringDaysLayout.setSelectedDays(isRecurringSelectedOption ? getRideSchedule().getRecurringDays() : null);
        }

        // Set silently, so restoring the state does not run onRecurringChanged.
        setRecurringToggleSwitchState(isRecurringSelectedOption);

        // refresh end ride section
        repeatEndTitleContainer.setVisibility(isRecurringSelectedOption ? VISIBLE : GONE);
        updateEndRecurringVisibility();
        // The end switch is on only for a recurring type with an end date. A one-time ride that
        // allows an empty end date also gets its end date cleared.
        setEndRecurringToggleSwitchState(isRecurringSelectedOption && getRideSchedule().getRecurringEndDate() != null);
        if (!isRecurringSelectedOption && endDateAllowsEmpty) {
            updateRecurringEndDate(null);
        }
        
        updateAccessibilityVisibility();
    }

    /**
     * Ignored while this view is hidden. Otherwise the chosen day is mapped to the picker's time
     * slot for that date, and that slot becomes the end date.
     */
    private void handleDaySelected(WheelDayPicker picker, int daySelected, String fullDate, Date selectedDate) {
        if (getVisibility() == VISIBLE) {
            Date selectedTimeSlot = schedulePicker.getTimeSlotForDate(selectedDate);
            updateRecurringEndDate(selectedTimeSlot);
        }
    }

    /**
     * Same mapping without the visibility check. confirmEndDate and onRepeatOptionSelected also
     * call it directly.
     */
    @Override
    public void onDaySelected(WheelDayPicker picker, int daySelected, String fullDate, Date selectedDate) {
        updateRecurringEndDate(schedulePicker.getTimeSlotForDate(selectedDate));
    }

    /**
     * Switching on opens the repeat section. With custom daily recurrence and a known start, it
     * also preselects the start weekday and uses a daily option. Switching off clears the days,
     * collapses the sections, and silently resets both switches. The null option then becomes OT
     * in onRepeatOptionSelected.
     */
    private void onRecurringChanged(CompoundButton compoundButton, boolean isChecked) {
        RecurringOption option = repeatPicker.getSelectedItem();

        RideSchedule schedule = getRideSchedule();

        if (isChecked) {
            if (customDailyRecurring && schedule != null && schedule.getStartTime() != null) {
                recurringDaysLayout.setSelectedDate(schedule.getStartTime());
                option = new RecurringOption(RecurringType.D, null, null);
            }

            openSection(1);
        } else {
            if (schedule != null) {
                schedule.setRecurringDays(null);
            }

            hideAllSections();
            resetRecurring();
            option = null;
        }

        onRepeatOptionSelected(option);
        notifyHeightChanged();
        setRecurringLayoutOnClickListener(isChecked);
    }

    private void onRecurringDaysSelected(List<DayOfWeek> selectedDays) {
        getRideSchedule().setRecurringDays(selectedDays);
    }

    /**
     * Ignored with custom daily recurrence or while hidden. Choosing OT resets the end date to the
     * last available slot directly, without going through updateRecurringEndDate.
     */
    private void onRepeatOptionChanged(RecurringOption option) {
        if (!customDailyRecurring && getVisibility() == VISIBLE) {
            setRepeatEndTitleVisible(option);
            setRideScheduleRecurringSeriesType(option.getType());
            updateRecurringTitle(option);
            if (option.getType() == RecurringType.OT) {
                getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
            }
        }
    }

    private void onStartDateClick(View view) {
        showStartDatePicker();
    }

    private void onEndDateClick(View view) {
        showEndDatePicker();
    }

    /**
     * Calendar.set changes only the date fields and keeps the current time of day; onStartTimeSet
     * replaces the hour and minute later.
     */
    private void onStartDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);

        Date timeSlot = calendar.getTime();
        showTimePicker(timeSlot);
    }

    /**
     * A date outside the end wheel's days (position -1) is ignored. An accepted date is stored
     * as-is with the current time of day, without being mapped to a time slot.
     */
    private void onEndDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);

        Date timeSlot = calendar.getTime();

        int selectedItemPosition = endDatePicker.getPositionForDate(timeSlot);
        if (selectedItemPosition != -1) {
            endDatePicker.setSelectedItemPosition(selectedItemPosition);
            updateRecurringEndDate(timeSlot);
        }
    }

    /**
     * Seconds and milliseconds are zeroed. For example, picking 14:30 gives that day at
     * 14:30:00.000, which setStartTimeMillis then selects in the picker.
     */
    private void onStartTimeSet(Calendar calendar, Date finalDate, TimePicker timePicker, int selectedHour, int selectedMinute) {
        calendar.setTime(finalDate);
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        calendar.set(Calendar.MINUTE, selectedMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long selectedTimeMillis = calendar.getTime().getTime();
        setStartTimeMillis(selectedTimeMillis);
    }

    /**
     * The summary opens section 0 with animation. The repeat controls open section 1, and the
     * repeat button first re-syncs the wheel to the saved type when an end date exists. The end
     * controls open section 2 with animation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case maacom.saptco.R.id.rlPreschedulingSummaryButtonsContainer:
                openSection(0, true);
                break;
            case maacom.saptco.R.id.rlPreschedulingRepeatBtn:
                if (getRideSchedule() != null && getRideSchedule().getRecurringEndDate() != null) {
                    repeatPicker.setSelectedItem(getRideSchedule().getRecurringSeriesType());
                }
                openSection(1);
                break;
            case maacom.saptco.R.id.rlPreschedulingRepeatEndTitleContainer:
            case maacom.saptco.R.id.rlPreschedulingEndingBtn:
                openSection(2, true);
                break;
            case maacom.saptco.R.id.rlPreschedulingRepeatButtonsContainer:
                openSection(1, true);
                break;
        }
    }

    /**
     * Adds a listener without removing earlier ones, so callers that need a programmatic select to
     * stay silent clear the listeners first and call this again afterwards.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                onTabChanged(tabPosition, true);
                EventTracker.getInstance(getContext()).trackAnalyticsLog(new PrescheduleTabSelectedLog((String) tab.getTag()));
                // Stores the tag read back from the selected tab, which is "" if no tab is
                // selected.
                PreschedulingTimeslotsRepository.getInstance().setSelectedTimeslotMethod(getSelectedTimeslotMethod());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // No-op.
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // No-op.
            }
        });
    }

    /**
     * Resets the recurring UI and disposes any timestamp conversion still in flight, so its
     * callback does not configure a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetState();
        releasePicker();
    }

    /**
     * Fires once until setPrescheduledResponses clears the flag. It passes the current origin and
     * timetableAnalytics.
     */
    private void trackSchedulerOpened() {
        if (!schedulerOpenTracked) {
            schedulerOpenTracked = true;
            EventTracker.getInstance(getContext()).trackAnalyticsLog(new SchedulerOpenAnalyticsLog(getContext(), origin, timetableAnalytics));
        }
    }

    /**
     * With recurrence on and a wheel option, the title embeds the option's title in lower case.
     * Without an option it uses the generic ride string. Custom daily recurrence, or recurrence
     * switched off, uses the plain recurring-ride title.
     */
    private void updateRecurringTitle(@Nullable RecurringOption option) {
        if (recurringToggle.isChecked()) {
            if (customDailyRecurring) {
                recurringTitle.setText(getContext().getString(maacom.saptco.R.string.scheduler_title_recurring_ride));
            } else {
                recurringTitle.setText(getContext().getString(maacom.saptco.R.string.scheduler_title_recurring,
                        option != null ? option.getTitle().toLowerCase() : getContext().getString(maacom.saptco.R.string.ride)));
            }
        } else {
            recurringTitle.setText(getContext().getString(maacom.saptco.R.string.scheduler_title_recurring_ride));
        }
    }

    private void clearEndRecurringListener() {
        endRecurringToggle.setOnCheckedChangeListener(null);
    }

    /**
     * A user selection loads the tab's response and resets the picker on success. Both kinds of
     * call restyle the tabs and update the subtitle. showSection(0, false, false) leaves the start
     * section's visibility as it is and collapses the repeat and end sections.
     */
    private void onTabChanged(int position, boolean isUserSelected) {
        int blackColor = ContextCompat.getColor(getContext(), maacom.saptco.R.color.black);
        int midTextColor = ContextCompat.getColor(getContext(), maacom.saptco.R.color.mid_text);

        if (isUserSelected) {
            String tabTag = ObjectUtils.resolveOrNull(() -> getTabTag(position));
            PrescheduledTimeslotsResponse response = PreschedulingTimeslotsRepository.getInstance().getTimeslotsFor(tabTag);
            setTimeslotsResponse(response, null, isTimeslotTypeAllowed(tabTag), true, result -> refreshPickerIfTrue(result));
            tabColorListener.onTimeslotsSelected(tabTag, response);
        }

        tabLayout.setSelectedTabIndicatorColor(blackColor);
        tabLayout.setTabTextColors(midTextColor, blackColor);
        tabColorListener.onButtonDrawableChanged(maacom.saptco.R.drawable.btn_book_ride);
        updateSubtitle();

        showSection(0, false, false);
    }

    private void clearRecurringListener() {
        recurringToggle.setOnCheckedChangeListener(null);
    }

    /**
     * Clicks on the end title reach onClick only while recurrence end is switched on.
     */
    private void setEndRecurringLayoutOnClickListener(boolean isChecked) {
        repeatEndTitleContainer.setOnClickListener(isChecked ? this : null);
        repeatEndTitleContainer.setClickable(isChecked);
    }

    /**
     * Does nothing unless empty end dates are allowed, because the switch is hidden otherwise. The
     * listener is removed around setChecked so the change does not run onEndRecurringChanged.
     */
    private void setEndRecurringToggleSwitchState(boolean isChecked) {
        if (endDateAllowsEmpty) {
            clearEndRecurringListener();
            endRecurringToggle.setChecked(isChecked);

            setEndRecurringLayoutOnClickListener(isChecked);
            setEndRecurringListener();
        }
    }

    private void setOppositeCheckState(CheckableImageView checkableImageView) {
        checkableImageView.setChecked(!checkableImageView.isChecked());
    }

    private void setOppositeVisibility(View view) {
        view.setVisibility(getOppositeVisibility(view));
    }

    private void setRecurringLayoutOnClickListener(boolean isChecked) {
        repeatButtonsContainer.setOnClickListener(isChecked ? this : null);
        repeatButtonsContainer.setClickable(isChecked);
    }

    /**
     * Detaching the listener around setChecked keeps onRecurringChanged for rider input only.
     */
    private void setRecurringToggleSwitchState(boolean isToggled) {
        clearRecurringListener();
        recurringToggle.setChecked(isToggled);

        setRecurringLayoutOnClickListener(isToggled);
        setRecurringListener();
    }

    /**
     * Visible only for a non-null, non-OT type while recurrence is switched on.
     */
    private void setRepeatEndTitleVisible(@Nullable RecurringOption option) {
        RecurringType selectedType = option != null ? option.getType() : null;
        repeatEndTitleContainer.setVisibility(
                (selectedType != null && !RecurringType.OT.equals(selectedType) && recurringToggle.isChecked())
                        ? VISIBLE
                        : GONE
        );
    }

    /**
     * Saving here replaces the schedule that every getRideSchedule call in this view returns.
     */
    private void setRideSchedule(RideSchedule schedule) {
        if (rideScheduleRepository == null) {
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }

        rideScheduleRepository.save(schedule);
    }

    /**
     * With recurrence switched off, the type is forced to OT whatever type is passed in.
     */
    private void setRideScheduleRecurringSeriesType(RecurringType type) {
        RideSchedule rideSchedule = getRideSchedule();
        if (rideSchedule != null) {
            if (recurringToggle.isChecked()) {
                rideSchedule.setRecurringSeriesType(type);
            } else {
                rideSchedule.setRecurringSeriesType(RecurringType.OT);
            }
        }
    }

    /**
     * The observer is notified only on an actual change, and before the new visibility is applied.
     */
    private void setRideScheduleRepeatButtonsContainerVisibility(int visibility) {
        if (repeatButtonsContainer.getVisibility() != visibility && heightChangeObserver != null) {
            heightChangeObserver.onChanged(null);
        }

        repeatButtonsContainer.setVisibility(visibility);
    }

    private void setStep(@NonNull BookingFlowTrackingStep step) {
        this.step = step;
    }

    private void hideAllSections() {
        updateStartTimeSection(0, null, true, false, true);
        updateRecurringSection(1, null, true);
        updateEndRecurringSection(2, null, true, false);
    }

    /**
     * Opening toggles rather than sets, so requesting the open section again closes it. Custom
     * daily recurrence uses the weekday layout; otherwise the wheel content is used. The repeat
     * analytics event logs when something is shown for a new section.
     */
    private void updateRecurringSection(int section, @Nullable String tab, boolean shouldCollapse) {
        if (shouldCollapse) {
            recurringContent.setVisibility(GONE);
            recurringDaysLayout.setVisibility(GONE);
        } else if (recurringToggle.isChecked()) {
            if (customDailyRecurring) {
                recurringContent.setVisibility(GONE);
                setOppositeVisibility(recurringDaysLayout);
            } else {
                setOppositeVisibility(recurringContent);
                recurringDaysLayout.setVisibility(GONE);
            }

            if ((recurringContent.getVisibility() == View.VISIBLE
                    || recurringDaysLayout.getVisibility() == View.VISIBLE)
                    && (getDisplayedSection() != section)) {
                EventTracker.getInstance(getContext()).trackAnalyticsLog(new PrescheduleSectionRepeatLog(tab));
            }
        }
        // The expand or collapse action is offered only while recurrence is on; otherwise the
        // delegate is removed.
        if (recurringToggle.isChecked()) {
            setAccessibilityExpandAction(recurringContent.getVisibility() == GONE, repeatButtonsContainer);
        } else {
            repeatButtonsContainer.setAccessibilityDelegate(null);
        }
    }

    private void refreshHeader() {
        updateFlowTracking();
        notifyHeightChanged();
    }

    /**
     * Rebuilds the weekday list and silently turns recurrence off. The end switch is reset only
     * when it is in use.
     */
    private void resetRecurring() {
        recurringDaysLayout.populateWeekDays();
        setRecurringToggleSwitchState(false);

        if (endDateAllowsEmpty) {
            setEndRecurringToggleSwitchState(false);
        }
    }

    /**
     * Disposes the pending timestamp conversion before releasing the picker, so a late result does
     * not reach a released picker.
     */
    private void releasePicker() {
        if (disposable != null) {
            LOGGER.debug("Prescheduling: dispose scheduler");
            disposable.dispose();
        }
        if (schedulePicker != null) {
            schedulePicker.release();
        }
    }

    /**
     * Does nothing to visibility when refreshSelectedOption is false. Otherwise, collapse hides
     * and unchecks the section, animate toggles it, and any other call forces it open and checked.
     */
    private void updateStartTimeSection(int section, @Nullable String tab, boolean shouldCollapse, boolean animate, boolean refreshSelectedOption) {
        if (refreshSelectedOption) {
            if (shouldCollapse) {
                scheduleContainer.setVisibility(GONE);
                startTimeSelector.setChecked(false);
            } else if (animate) {
                setOppositeVisibility(scheduleContainer);
                setOppositeCheckState(startTimeSelector);
                trackSectionChange(section, tab, scheduleContainer);
            } else {
                scheduleContainer.setVisibility(VISIBLE);
                updateAccessibilityVisibility();
                startTimeSelector.setChecked(true);
                trackSectionChange(section, tab, scheduleContainer);
            }
        }
        setAccessibilityExpandAction(scheduleContainer.getVisibility() == View.GONE, summaryButtonsContainer);
    }

    /**
     * When animating, the end wheel is first moved to the saved end date if that date is present.
     * The section opens, as a toggle, only when an end date is permitted: either empty end dates
     * are disallowed or the end switch is on.
     */
    private void updateEndRecurringSection(int section, @Nullable String tab, boolean shouldCollapse, boolean animate) {
        if (animate && getRideSchedule() != null && getRideSchedule().getRecurringEndDate() != null) {
            int selectedItemPosition = endDatePicker.getPositionForDate(getRideSchedule().getRecurringEndDate());
            if (selectedItemPosition != -1) {
                endDatePicker.setSelectedItemPosition(selectedItemPosition);
            }
        }

        if (shouldCollapse) {
            repeatEndContainer.setVisibility(GONE);
            endRecurringSelector.setChecked(false);
        } else if (!endDateAllowsEmpty || endRecurringToggle.isChecked()) {
            setOppositeVisibility(repeatEndContainer);
            setOppositeCheckState(endRecurringSelector);
            trackSectionChange(section, tab, repeatEndContainer);
        }

        if (endDateAllowsEmpty && !endRecurringToggle.isChecked()) {
            repeatEndTitleContainer.setAccessibilityDelegate(null);
        } else {
            setAccessibilityExpandAction(repeatEndContainer.getVisibility() == GONE, repeatEndTitleContainer);
        }
    }

    /**
     * Falls back to the first allowed tab and does nothing without one. Only a tab whose response
     * exists is restored. Tab listeners are cleared so the select inside selectTabAndRefresh does
     * not start another load.
     */
    public void restoreSchedule(RideSchedule schedule, String tabToOpen, List<String> allowedTabs) {
        if (TextUtils.isEmpty(tabToOpen) && !ListUtils.isEmpty(allowedTabs)) {
            tabToOpen = allowedTabs.get(0);
        }

        if (TextUtils.isEmpty(tabToOpen)) {
            return;
        }

        for (int i = 0, tabCount = tabLayout.getTabCount(); i < tabCount; i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            String tag = tab != null ? (String) tab.getTag() : "";

            if (tabToOpen.equals(tag)) {
                final RideSchedule rideSchedule = schedule != null ? schedule.clone() : schedule;
                PrescheduledTimeslotsResponse response = PreschedulingTimeslotsRepository.getInstance().getResponses().get(tag);

                if (response != null) {
                    setRideSchedule(rideSchedule);
                    tabLayout.clearOnTabSelectedListeners();
                    setTimeslotsResponse(response, rideSchedule, isTimeslotTypeAllowed(tabToOpen), true, result -> selectTabAndRefresh(tab, result));
                    tabColorListener.onTimeslotsSelected(tabToOpen, response);
                }

                break;
            }
        }
    }

    /**
     * Tabs without an object are compared as "". The tag argument must be non-null, since equals
     * is called on it.
     */
    public boolean hasTabWithTag(String tag) {
        final int tabCount = tabLayout.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            String tabTag = tab != null ? (String) tab.getTag() : "";

            if (tag.equals(tabTag)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Moves the picker to the timestamp, then reapplies its resulting schedule through
     * onScheduleChanged.
     */
    public void setStartTimeMillis(long timeMillis) {
        schedulePicker.selectTimeByTimestamp(timeMillis);
        onScheduleChanged(schedulePicker.getRideSchedule());
    }

    /**
     * The header shows when the step can be navigated to and the minimum number of steps is
     * reached, or when a completed step is selected. For example, the LOADER step reached only as
     * a completed step gets progress 0 and no back button.
     */
    public void updateFlowTracking() {
        String currentFlowStepName = getStep().name();
        final BookingFlowStepsBase flowSteps = BookingFlowSteps.getInstance();

        boolean shouldDisplayFlowHeader = flowSteps.navigateTo(currentFlowStepName);
        boolean shouldDisplayPreviousStep = flowSteps.selectCompletedStep(currentFlowStepName);

        // show the header when the step can be navigated to or a completed step is selected
        boolean shouldShowFlowTrackingHeader =
                (shouldDisplayFlowHeader && flowTrackingHeader.isMinStepsReached())
                        || shouldDisplayPreviousStep;

        boolean shouldShowFlowBackButton = shouldDisplayPreviousStep && !BookingFlowTrackingStep.LOADER.equals(getStep());

        if (shouldShowFlowTrackingHeader) {
            if (shouldDisplayFlowHeader) {
                flowTrackingHeader.setStep(currentFlowStepName);
            } else {
                // the loader step shows an empty progress
                int progress = BookingFlowTrackingStep.LOADER.equals(getStep()) ? 0 : 100;
                flowTrackingHeader.setProgress(progress);
            }

            flowTrackingHeader.setTitleText(getContext().getString(getStep().getTitleId()));

            View.OnClickListener onFlowHeaderBackBtnClickListener = view -> StateMachineHolder.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class));
            flowTrackingHeader.setBackButton(onFlowHeaderBackBtnClickListener, currentFlowStepName, shouldShowFlowBackButton);

            // Free navigation is enabled unless prescheduling is allowed and on-demand booking is
            // not blocked.
            boolean preschedulingEnabled = featureToggleRepository.allowPreschedulingRides() && !featureToggleRepository.shouldBlockOnDemandBooking();
            BookingFlowSteps.getInstance().setFreeNavigation(!preschedulingEnabled);
        }

        flowTrackingHeader.setVisibility(shouldShowFlowTrackingHeader ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the stored schedule and the analytics flags, then rebuilds the tabs in the
     * repository's fixed order. Only tags whose responses have opening timestamps count. Tabs are
     * created only when prescheduling V3 is enabled. The first counted tag is loaded with
     * onComplete. An empty response map reports false instead.
     */
    public void setPrescheduledResponses(RideSchedule schedule, ActionCallback<Boolean> onComplete) {
        setRideSchedule(null);

        timeslotsViewTracked = false;
        schedulerOpenTracked = false;

        final HashMap<String, PrescheduledTimeslotsResponse> prescheduledResponsesMap = PreschedulingTimeslotsRepository.getInstance().getResponses();

        if (prescheduledResponsesMap != null && prescheduledResponsesMap.size() > 0) {
            tabLayout.removeAllTabs();
            tabLayout.clearOnTabSelectedListeners();

            List<String> supportedTimeslotsFixedOrder = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeSlotsFixedOrder();

            if (!ListUtils.isEmpty(supportedTimeslotsFixedOrder)) {
                int index = 0;

                for (String tag : supportedTimeslotsFixedOrder) {
                    PrescheduledTimeslotsResponse response = prescheduledResponsesMap.get(tag);

                    // An empty tag with no entry of its own falls back to the entry stored under
                    // the null key, which HashMap permits.
                    if (tag != null && tag.equals("") && response == null) {
                        response = prescheduledResponsesMap.get(null);
                    }

                    String tabName = null;
                    List<Long> openingTimestamps = null;
                    if (response != null) {
                        tabName = response.getPrescheduledSelectorCallToAction();
                        openingTimestamps = response.getTimeslotOpeningTs();
                    }

                    if (!ListUtils.isEmpty(openingTimestamps)) {
                        if (featureToggleRepository.isPreschedulingV3Enabled()) {
                            TabLayout.Tab tab = tabLayout.newTab().setTag(tag).setText(tabName);
                            tabLayout.addTab(tab);
                        }

                        if (index == 0) {
                            setTimeslotsResponse(response, schedule, isTimeslotTypeAllowed(tag), false, onComplete);
                            tabColorListener.onTimeslotsSelected(tag, response);
                        }
                        index++;
                    }
                }
            }

            // With zero or one tab the bar is hidden, and onTabChanged(0, false) still applies the
            // styling and subtitle.
            if (tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(VISIBLE);
            } else {
                tabLayout.setVisibility(GONE);
                onTabChanged(0, false);
            }
        } else if (onComplete != null) {
            onComplete.call(false);
        }
    }

    /**
     * Shows the view, records the step, and configures the base header. The base header's refresh
     * callback updates flow tracking and notifies the height observer.
     */
    public void showHeader(boolean isModifyingExistingBooking, boolean isCancellationTimer, boolean shouldIgnoreSharedPreferences, BookingFlowTrackingStep step) {
        setVisibility(VISIBLE);
        setStep(step);
        super.configure(isModifyingExistingBooking, this::onHeaderRefresh, isCancellationTimer, shouldIgnoreSharedPreferences);
    }

    private void onHeaderRefresh(Boolean runHideAnimation) {
        refreshHeader();
    }

    @Override
    public void setInitialHeaderTexts(boolean isModifyingSharpTicket) {
        updateFlowTracking();
    }

    /**
     * Loading hides the content, the tabs and the bottom line, and shows and plays the loading
     * animation. Finishing loading reverses this.
     */
    @Override
    public void setLoading(boolean isLoading) {
        int visibility = isLoading ? GONE : VISIBLE;
        mainScrollView.setVisibility(visibility);
        tabLayout.setVisibility(visibility);
        ctaBottomLine.setVisibility(visibility);
        LottieAnimationView loadingAnimationView = findViewById(maacom.saptco.R.id.lavLottieLoadingProgress);
        loadingAnimationView.setVisibility(isLoading ? VISIBLE : GONE);
        if (isLoading) {
            loadingAnimationView.playAnimation();
        } else {
            loadingAnimationView.cancelAnimation();
        }

        notifyHeightChanged();
    }

    public void openSection(int section) {
        openSection(section, false);
    }

    public void openSection(int section, boolean animate) {
        showSection(section, animate, true);
    }

    public int getDisplayedSection() {
        return displayedSection;
    }

    /**
     * Reapplies the wheel's current option, which also recalculates the end date.
     */
    public void confirmStartTime() {
        refreshSelectedOption();
    }

    /**
     * Commits the wheel's current date as the end date through the time-slot mapping, and
     * optionally returns to the summary section.
     */
    public void confirmEndDate(boolean shouldShowSummaryView) {
        onDaySelected(endDatePicker, endDatePicker.getCurrentItemPosition(), endDatePicker.getCurrentTimeText(), endDatePicker.getCurrentDate());
        if (shouldShowSummaryView) {
            openSection(0);
        }
    }

    /**
     * Opens the requested section and collapses the other two. A value outside 0 to 2 changes no
     * section but is still stored and reported to the listeners.
     */
    public void showSection(int section, boolean animate, boolean refreshSelectedOption) {
        String tab = getSelectedTimeslotMethod();

        if (section == 0) {
            updateStartTimeSection(section, tab, false, animate, refreshSelectedOption);
            updateRecurringSection(section, tab, true);
            updateEndRecurringSection(section, tab, true, animate);
        } else if (section == 1) {
            updateStartTimeSection(section, tab, true, animate, refreshSelectedOption);
            updateRecurringSection(section, tab, false);
            updateEndRecurringSection(section, tab, true, animate);
        } else if (section == 2) {
            updateStartTimeSection(section, tab, true, animate, refreshSelectedOption);
            updateRecurringSection(section, tab, true);
            updateEndRecurringSection(section, tab, false, animate);
        }

        displayedSection = section;

        if (scheduleFlipperListener != null) {
            scheduleFlipperListener.onSectionChanged(section);
        }
        notifyHeightChanged();
    }

    public void setScheduleFlipperListener(ScheduleFlipperListener listener) {
        this.scheduleFlipperListener = listener;
    }

    /**
     * Shows "now" when there are no opening timestamps or empty slots are allowed. A null schedule
     * is replaced by a fresh one before the state is reset; a given schedule is saved after the
     * old picker is released. The timestamps are multiplied by 1000, so 60 becomes 60000 ms. The
     * results reach setupScheduler on the main thread, and stream errors report false.
     */
    public void setTimeslotsResponse(@NonNull PrescheduledTimeslotsResponse responses, @Nullable RideSchedule rideSchedule, boolean allowEmptyTimeslots, boolean shouldTrackSchedulerOpen, @Nullable ActionCallback<Boolean> onComplete) {
        LOGGER.debug("Prescheduling: setPrescheduledTimeSlotsResponse");

        updateFlowTracking();

        boolean isFlexibleBooking = ListUtils.isEmpty(responses.getTimeslotOpeningTs()) || allowEmptyTimeslots;
        endDateAllowsEmpty = responses.isAllowEmptyEndDateTimestamp();

        schedulePicker.setShowNow(isFlexibleBooking);

        if (rideSchedule == null) {
            setRideSchedule(new RideSchedule());
            resetState();
            releasePicker();
        } else {
            releasePicker();
            setRideSchedule(rideSchedule);
        }

        disposable = io.reactivex.Observable.fromIterable(responses.getTimeslotOpeningTs())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ts -> new Date(ts * 1000))
                .toList()
                .subscribe(
                        (timeslots) -> setupScheduler(responses, onComplete, allowEmptyTimeslots, timeslots),
                        throwable -> {
                            LOGGER.error("Prescheduling: error while init. scheduler.", throwable);
                            if (onComplete != null) {
                                onComplete.call(false);
                            }
                        }
                );
        if (shouldTrackSchedulerOpen) {
            trackSchedulerOpened();
        }
    }

    /**
     * Section 1 confirms the start time, section 2 commits the end date without showing the
     * summary, and any other section does nothing.
     */
    public void confirmScheduleChange(int section) {
        LOGGER.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + section);

        if (section == 1) {
            confirmStartTime();
        } else if (section == 2) {
            confirmEndDate(false);
        }
    }

    /**
     * A null schedule, or a start that DateTimeUtils.isAfter places before the current time,
     * switches the view to "now". That means clearing the times, selecting the wheel's OT option
     * and hiding the repeat container. Otherwise the times are copied, and the title shows only
     * the time for today or date and time for another day.
     */
    @Override
    public void onScheduleChanged(@Nullable RideSchedule rideSchedule) {
        LOGGER.debug("Prescheduling: Schedule time changed: " + rideSchedule);

        if (rideSchedule != null && !DateTimeUtils.isAfter(new Date(), rideSchedule.getStartTime())) {
            getRideSchedule().setStartTime(rideSchedule.getStartTime());
            getRideSchedule().setEndTime(rideSchedule.getEndTime());
            getRideSchedule().setFormattedTime(rideSchedule.getFormattedTime());

            Date startTime = rideSchedule.getStartTime();
            String startTimeFormatted;
            if (DateTimeUtils.isSameDay(LocalDate.now().toDate(), startTime)) {
                startTimeFormatted = DateTimeUtils.formatTime(startTime);
            } else {
                startTimeFormatted = DateTimeUtils.getPrescheduledDateTimeFormatter().format(startTime);
                LOGGER.debug(String.format("getPrescheduledDateTimeFormatter: startTime %s, startTimeFormatted %s", startTime, startTimeFormatted));
            }

            titleText.setText(startTimeFormatted);
            // For custom daily recurrence the start weekday is preselected. Otherwise the repeat
            // option is reapplied, but only when series options exist.
            if (customDailyRecurring) {
                recurringDaysLayout.setSelectedDate(rideSchedule.getStartTime());
                setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
            } else if (!ListUtils.isEmpty(seriesTypes)) {
                refreshSelectedOption();
                setRideScheduleRepeatButtonsContainerVisibility(VISIBLE);
            }
        } else {
            getRideSchedule().setStartTime(null);
            getRideSchedule().setEndTime(null);
            getRideSchedule().setFormattedTime(null);

            titleText.setText(maacom.saptco.R.string.scheduler_now);

            onRepeatOptionSelected(repeatPicker.getOptionForType(RecurringType.OT));

            setRideScheduleRepeatButtonsContainerVisibility(GONE);
        }
    }

    /**
     * Logs the timetable opening once per load, with the selected tab tag and the origin.
     */
    @Override
    public void onTimetableOpened() {
        if (!timeslotsViewTracked) {
            timeslotsViewTracked = true;
            EventTracker.getInstance(getContext()).trackAnalyticsLog(new PrescheduleTimetableOpenedLog(
                    getSelectedTimeslotMethod(), origin
            ));
        }
    }

    /**
     * A null option is treated as OT. OT takes the last available slot as the end date; other
     * types take the end wheel's current date. Both go through onDaySelected, which ignores the -1
     * position and the empty text.
     */
    @Override
    public void onRepeatOptionSelected(@Nullable RecurringOption option) {
        LOGGER.verbose("onRepeatOptionSelected called ");

        RecurringType recurringType = option == null ? RecurringType.OT : option.getType();
        setRideScheduleRecurringSeriesType(recurringType);
        schedulePicker.setRecurringType(recurringType);
        updateRecurringTitle(option);

        Date date = RecurringType.OT.equals(recurringType) ? schedulePicker.getLastAvailableTimeSlot() : endDatePicker.getCurrentDate();
        onDaySelected(endDatePicker, -1, "", date);
        setRepeatEndTitleVisible(option);
    }

    public void resetSchedulePicker() {
        schedulePicker.reset();
    }

    /**
     * Resets the recurring switches and weekdays, then moves the end wheel back to its initial
     * state.
     */
    public void resetState() {
        resetRecurring();
        if (endDatePicker != null) {
            endDatePicker.reset();
        }
    }

    /**
     * Obtains the repository lazily and returns its schedule, which is null until setRideSchedule
     * stores one.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        if (rideScheduleRepository == null) {
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }

        return rideScheduleRepository.getRideSchedule();
    }

    /**
     * With custom daily recurrence the wheel is unused, so nothing is reapplied.
     */
    public void refreshSelectedOption() {
        if (!customDailyRecurring) {
            onRepeatOptionSelected(repeatPicker.getSelectedItem());
        }
    }

    /**
     * TabLayout returns null for the -1 position used when no tab is selected, so the result is ""
     * in that case.
     */
    public String getSelectedTimeslotMethod() {
        int position = tabLayout.getSelectedTabPosition();
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        return tab != null ? (String) tab.getTag() : "";
    }

    public void setOnTabColorChanged(TabColorChangedListener listener) {
        tabColorListener = listener;
    }

    @Override
    public BookingFlowTrackingStep getStep() {
        return step;
    }

    public void setOnViewHeightChangeObserver(Observer<Void> heightChangeObserver) {
        this.heightChangeObserver = heightChangeObserver;
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalyticsListener timetableAnalyticsListener) {
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Looks the header up by id on each call; it is the same view held in flowTrackingHeader.
     */
    @Override
    public BookingFlowTrackingHeaderView getFlowTrackingHeader() {
        return findViewById(maacom.saptco.R.id.flowTrackingHeader);
    }
}
