/*
 * Reads one timetable departure through the annotated constructor and writes it back through the
 * annotated getters under the same keys. The server's fields are final except the select-button
 * hide text and show flag, which can be replaced afterwards. The call-to-action text, time zone,
 * day, departure message and line position never come from JSON. @JsonIgnore on their getters
 * keeps them out of the output. The millis getters turn the second-based times into milliseconds,
 * and getImageResource maps the transport type to an icon through MultiLegType.
 */
package via.rider.frontend.entity.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.TimeUnit;

import via.rider.activities.multileg.MultiLegType;

/**
 * One departure of a public-transport line from a stop, as the timetable lists it. Times are in
 * seconds since the epoch; the fields the screens fill in afterwards (time zone, day label, button
 * texts, position) are set on the item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicTransportTimetableItem {
    private final String lineId;
    private final Integer stopSequenceInLine;
    private final String header;
    private final String footer;
    private final String agency;
    private final String lineColor;
    private final String transportationType;
    /**
     * A primitive, so it can never be null, unlike toTimestamp.
     */
    private final long fromTimestamp;
    /**
     * Null for a departure with no end time; the millis getter then falls back to the start time.
     */
    private final Long toTimestamp;
    private final boolean realTime;
    private final String selectButtonText;
    private String selectButtonHideText;
    private boolean showSelectButton;
    private String callToActionButtonText;
    private String timeZone;
    private String dayOfWeek;
    private String departureMessage;
    /**
     * Stays 0 until setLinePosition is called.
     */
    private int linePosition;

    /**
     * Jackson's only entry point. All thirteen server keys arrive here, so the five fields set by
     * the screens start as null, or as 0 for linePosition.
     */
    @JsonCreator
    public PublicTransportTimetableItem(@JsonProperty("line_id") String lineId,
                                        @JsonProperty("stop_sequence_in_line") Integer stopSequenceInLine,
                                        @JsonProperty("header") String header,
                                        @JsonProperty("footer") String footer,
                                        @JsonProperty("agency") String agency,
                                        @JsonProperty("line_color") String lineColor,
                                        @JsonProperty("transportation_type") String transportationType,
                                        @JsonProperty("from_timestamp") long fromTimestamp,
                                        @JsonProperty("to_timestamp") Long toTimestamp,
                                        @JsonProperty("is_real_time") boolean realTime,
                                        @JsonProperty("select_button_text") String selectButtonText,
                                        @JsonProperty("select_button_hide_text") String selectButtonHideText,
                                        @JsonProperty("show_select_button") boolean showSelectButton) {
        this.lineId = lineId;
        this.stopSequenceInLine = stopSequenceInLine;
        this.header = header;
        this.footer = footer;
        this.agency = agency;
        this.lineColor = lineColor;
        this.transportationType = transportationType;
        this.fromTimestamp = fromTimestamp;
        this.toTimestamp = toTimestamp;
        this.realTime = realTime;
        this.selectButtonText = selectButtonText;
        this.selectButtonHideText = selectButtonHideText;
        this.showSelectButton = showSelectButton;
    }

    /** The icon of the item's kind of transport; 0 when the kind is unknown. */
    public static int getImageResource(@Nullable PublicTransportTimetableItem item) {
        // A null item gives a null type without calling fromValue. Otherwise the type string is
        // passed as is, and a null result from fromValue also ends in 0.
        MultiLegType type = item == null ? null : MultiLegType.fromValue(item.transportationType);
        return type == null ? 0 : type.getImageId();
    }

    @JsonProperty("line_id")
    public String getLineId() { return lineId; }

    @JsonProperty("stop_sequence_in_line")
    public Integer getStopSequenceInLine() { return stopSequenceInLine; }

    @JsonProperty("header")
    public String getHeader() { return header; }

    @JsonProperty("footer")
    public String getFooter() { return footer; }

    @JsonProperty("agency")
    public String getAgency() { return agency; }

    @JsonProperty("line_color")
    public String getLineColor() { return lineColor; }

    @JsonProperty("transportation_type")
    public String getTransportationType() { return transportationType; }

    @JsonProperty("from_timestamp")
    public long getFromTimestamp() { return fromTimestamp; }

    @JsonProperty("to_timestamp")
    public Long getToTimestamp() { return toTimestamp; }

    /**
     * Converts seconds to milliseconds as a long, e.g. 90 s becomes 90,000 ms.
     */
    @JsonIgnore
    public long getFromTimestampInMillis() { return TimeUnit.SECONDS.toMillis(fromTimestamp); }

    /** The window's end in milliseconds; a departure with no end is a window of one instant. */
    @JsonIgnore
    public long getToTimestampInMillis() {
        // toTimestamp is unboxed only after the null check, e.g. a start of 100 with no end gives
        // 100,000 ms.
        return TimeUnit.SECONDS.toMillis(toTimestamp != null ? toTimestamp : fromTimestamp);
    }

    @JsonProperty("is_real_time")
    public boolean isRealTime() { return realTime; }

    @JsonProperty("select_button_text")
    public String getSelectButtonText() { return selectButtonText; }

    /**
     * The value from the constructor is only the first one; the setter below can replace it.
     */
    @JsonProperty("select_button_hide_text")
    public String getSelectButtonHideText() { return selectButtonHideText; }

    public void setSelectButtonHideText(String selectButtonHideText) { this.selectButtonHideText = selectButtonHideText; }

    @JsonProperty("show_select_button")
    public boolean isShowSelectButton() { return showSelectButton; }

    /**
     * Not final, so the select button's visibility can change after the item is read.
     */
    public void setShowSelectButton(boolean showSelectButton) { this.showSelectButton = showSelectButton; }

    @JsonIgnore
    public String getCallToActionButtonText() { return callToActionButtonText; }

    public void setCallToActionButtonText(String callToActionButtonText) { this.callToActionButtonText = callToActionButtonText; }

    /**
     * Kept as a string the screens supply; the timestamps themselves carry no zone.
     */
    @JsonIgnore
    public String getTimeZone() { return timeZone; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

    @JsonIgnore
    public String getDayOfWeek() { return dayOfWeek; }

    public void setDayOfWeek(String dayOfWeek) { this.dayOfWeek = dayOfWeek; }

    @JsonIgnore
    public String getDepartureMessage() { return departureMessage; }

    public void setDepartureMessage(String departureMessage) { this.departureMessage = departureMessage; }

    @JsonIgnore
    public int getLinePosition() { return linePosition; }

    public void setLinePosition(int linePosition) { this.linePosition = linePosition; }
}
