package via.rider.components.components

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * Example of showing a 30 second countdown in a text field:
 * <pre class="prettyprint">
 * new CountdownTimer(30000, 1000) {
 * <p>
 * public void onTick(long millisUntilFinished) {
 * mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 * }
 * <p>
 * public void onFinish() {
 * mTextField.setText("done!");
 * }
 * }.start();
 * </pre>
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.
 */
abstract class CountdownTimer
/**
 * @param millisInFuture    The number of millis in the future from the call
 * to [start] until the countdown is done and
 * [.onFinish] is called.
 * @param countdownInterval The interval along the way to receive
 * [.onTick] callbacks.
 */
(private val millisInFuture: Long,
 /**
  * @return The interval in millis that the user receives callbacks
  */
 private val countdownInterval: Long) {

  // Absolute deadline on the elapsedRealtime clock, which keeps counting through sleep and ignores
  // wall clock changes.
  private var stopTimeInFuture = 0L

  /**
   * boolean representing if the timer was cancelled
   */
  @Volatile
  var isRunning = false
    @Synchronized get
    private set
  // Time already elapsed before start, subtracted from the deadline. For example, 30000 ms in the
  // future with 5000 stored here gives a deadline 25000 ms after start.
  private var pauseTimeLeftInFuture = 0L
  private val MSG = 1

  /**
   * Cancel the countdown.
   */
  @Synchronized
  fun cancel() {
    isRunning = false
    pauseTimeLeftInFuture = 0L
    handler.removeMessages(MSG)
    // Cancelling also fires onFinish, so listeners cannot tell a cancel from a natural finish.
    onFinish()
  }

  /**
   * Start the countdown.
   */
  @Synchronized
  fun start(): CountdownTimer {
    if (!isRunning) {
      isRunning = true
      if (millisInFuture <= 0) {
        // A zero or negative duration finishes at once, but isRunning stays true until cancel is
        // called.
        onFinish()
        return this
      }
      // A repeated start while running is ignored, so the deadline is set only once per run.
      stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture - pauseTimeLeftInFuture
      handler.sendMessage(handler.obtainMessage(MSG))
    }
    return this
  }

  @Synchronized
  fun adjustTime(millis: Long) {
    when {
      isRunning -> {
        // jump to correct time
        stopTimeInFuture -= millis
      }
      else -> pauseTimeLeftInFuture = millis
    }
  }

  /**
   * Callback fired on regular interval.
   *
   * @param millisUntilFinished The amount of time until finished.
   */
  abstract fun onTick(millisUntilFinished: Long)

  /**
   * Callback fired when the time is up.
   */
  abstract fun onFinish()

  private val handler: Handler = @SuppressLint("HandlerLeak")
  object : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
      synchronized(this@CountdownTimer) {
        if (isRunning) {
          val millisLeftUntilFinished =
              stopTimeInFuture - SystemClock.elapsedRealtime()
          if (millisLeftUntilFinished <= 0) {
            isRunning = false
            onFinish()
          } else {
            val lastTickStart = SystemClock.elapsedRealtime()
            onTick(millisLeftUntilFinished)

            // take into account user's onTick taking time to execute
            val lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart
            // In the final partial interval the next message lands on the deadline itself. For
            // example, with 400 ms left and a 30 ms onTick, it fires in 370 ms.
            var nextTickIn:Long = if(millisLeftUntilFinished < countdownInterval){
              millisLeftUntilFinished - lastTickDuration
            } else{
              var delayLeft = countdownInterval - lastTickDuration
              // special case: user's onTick took more than interval to
              // complete, skip to next interval
              while (delayLeft < 0) delayLeft += countdownInterval
              delayLeft
            }

            if(nextTickIn < 0){
              // A negative delay is clamped so the message is posted right away.
              nextTickIn = 0
            }
            sendMessageDelayed(obtainMessage(MSG), nextTickIn)
          }
        }
      }
    }
  }
}
