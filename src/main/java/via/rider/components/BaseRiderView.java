/*
 * Watches every touch that passes through this frame on its way to the map and turns the raw
 * stream into callbacks, without ever stopping a touch from reaching the children.
 * dispatchTouchEvent first forwards the event to both listeners. It then runs a small state
 * machine over downX, downY, dragging and lastTapTime: a down records the start point, a move or a
 * second finger turns the touch into a drag, and the lift decides between gesture end, tap and
 * double tap. The gesture listener defaults to the context when the context implements the
 * interface.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.interfaces.MapTouchListener;

/**
 * A frame around a map: it passes raw touches to a {@link MapTouchListener}, tells a
 * {@link MapGestureListener} (the hosting activity when it is one) when the map is touched, tapped
 * or a gesture ends; while gestures are disabled it tells no one, and the touches reach the map
 * (the map's own settings lock it).
 */
public class BaseRiderView extends FrameLayout {

    /** Told about the rider's touches on the map. */
    public interface MapGestureListener {
        /** A finger went down on the map ({@code false}) or started dragging it ({@code true}). */
        void onMapTouched(boolean touchEventSourceIsGesture);

        /** The finger lifted after a drag or pinch. */
        void onGestureFinished();

        /** The finger lifted without moving: a tap on the map. */
        void onMapClicked();

        /** Every touch on the map, before it is handled. */
        default void onMapTouchEvent(MotionEvent event) {
        }

        /**
         * Position of the first finger in this view's coordinates, sent on every down while
         * gestures are enabled.
         */
        default void onTouchDown(float x, float y) {
        }

        /**
         * Sent for each move only after the touch has become a drag, with the first pointer's
         * position.
         */
        default void onTouchMove(float x, float y) {
        }

        /**
         * Sent on every lift, before the tap, double-tap or gesture-end callback; a cancelled
         * touch never sends it.
         */
        default void onTouchUp() {
        }

        /** Two taps in quick succession. */
        default void onDoubleTap() {
        }

        /** The map's center moved to another latitude. */
        default void onLatitudeChanged(double lastLatitude) {
        }
    }

    /**
     * When false, dispatchTouchEvent skips all callbacks and state updates, so downX, downY and
     * dragging keep their old values.
     */
    private boolean gesturesEnabled = true;
    @Nullable
    private MapGestureListener gestureListener;
    @Nullable
    private MapTouchListener touchListener;
    /**
     * How far in pixels a finger may wander from its down point before the touch counts as a drag;
     * ViewConfiguration scales it for the screen density.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Event time of the last single tap, in MotionEvent's uptime milliseconds; 0 means there is no
     * tap to pair with.
     */
    private long lastTapTime;

    public BaseRiderView(@NonNull Context context) {
        this(context, null);
    }

    public BaseRiderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRiderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseRiderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // An activity that implements the listener is wired up automatically;
        // setMapGestureListener can still replace or clear it.
        if (context instanceof MapGestureListener) {
            gestureListener = (MapGestureListener) context;
        }
    }

    public void setMapGestureListener(@Nullable MapGestureListener listener) {
        gestureListener = listener;
    }

    public void setMapTouchListener(@Nullable MapTouchListener listener) {
        touchListener = listener;
    }

    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!gesturesEnabled) {
            return super.dispatchTouchEvent(event);
        }
        if (touchListener != null) {
            touchListener.onMapTouch(event);
        }
        if (gestureListener != null) {
            gestureListener.onMapTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                if (gestureListener != null) {
                    gestureListener.onMapTouched(false);
                    gestureListener.onTouchDown(downX, downY);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Example with a slop of 8 px and a down at (100,100): a move to (103,104) is 5 px
                // away and may still be a tap, while a move to (106,108) is 10 px away and starts
                // a drag. A second finger starts a drag at once, so a pinch is never read as a
                // tap. Only the first pointer's position is measured.
                if (!dragging && (event.getPointerCount() > 1
                        || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)) {
                    dragging = true;
                    if (gestureListener != null) {
                        gestureListener.onMapTouched(true);
                    }
                }
                if (dragging && gestureListener != null) {
                    gestureListener.onTouchMove(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gestureListener != null) {
                    gestureListener.onTouchUp();
                    if (dragging) {
                        gestureListener.onGestureFinished();
                    } else if (event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                        lastTapTime = 0;
                        gestureListener.onDoubleTap();
                    } else {
                        lastTapTime = event.getEventTime();
                        gestureListener.onMapClicked();
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch can end a drag but never counts as a tap.
                if (dragging && gestureListener != null) {
                    gestureListener.onGestureFinished();
                }
                dragging = false;
                break;
            default:
                break;
        }
        // The event is always passed on, so the map handles it too; this view never consumes a
        // touch itself.
        return super.dispatchTouchEvent(event);
    }
}
