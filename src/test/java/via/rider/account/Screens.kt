/*
 * Helpers that let the Robolectric tests act like a rider. They wait for asynchronous work by
 * pumping the main looper, and open the screen that a screen starts. They find, read and tap only
 * views a rider could see. Every lookup walks the view tree depth first, so texts come back in
 * layout order and the first match wins.
 */
package via.rider.account

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The device stands in Tel Aviv (the stand-in's first city), with the location permission granted. */
fun deviceInTelAviv() {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // The fix is stamped with the current time rather than left at zero.
    val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.0853; longitude = 34.7818; time = System.currentTimeMillis() }
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
}

/** Runs the main looper until [done] holds (10 s at most), as answers of the backend stand-in arrive. */
fun waitFor(what: String, done: () -> Boolean) {
    // Each pass sleeps briefly, then runs everything posted to the main looper, so answers
    // arriving from other threads get handled. done runs once more at the end, so a condition met
    // exactly at the deadline still passes.
    val deadline = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("no $what within 10 s", done())
}

/** Waits until [from] starts a screen, and opens it as Android would. */
fun <T : Activity> opens(from: Activity, screen: Class<T>): ActivityController<T> {
    var started: Intent? = null
    waitFor("${screen.simpleName} started") {
        // nextStartedActivity removes the intent from the queue, so once seen it is kept here
        // rather than read again.
        started = started ?: shadowOf(from).nextStartedActivity
        started != null
    }
    // On a mismatch the message names both classes.
    assertTrue("${started!!.component?.className} opened, not ${screen.name}", started!!.component?.className == screen.name)
    // setup() takes the screen through create, start and resume to visible, as the system would.
    return Robolectric.buildActivity(screen, started).setup()
}

/**
 * Whether a rider sees this view: shown, not transparent, with a width and a height, and inside its window, or scrolled
 * into it by its scroll container as a rider would scroll.
 */
fun View.isDrawn(): Boolean {
    if (!isShown || width <= 0 || height <= 0) return false
    var view: View? = this
    // An ancestor with alpha zero hides the view even when isShown holds.
    while (view != null) { if (view.alpha == 0f) return false; view = view.parent as? View }
    if (getGlobalVisibleRect(Rect())) return true
    // Not on screen yet: the scroll containers are asked to bring the whole view in at once, then
    // it is checked again, so this may scroll the screen.
    requestRectangleOnScreen(Rect(0, 0, width, height), true)
    return getGlobalVisibleRect(Rect())
}

/**
 * E.g. "TextView tvEmail"; a view without id, or whose name lookup fails, gives the class name
 * only.
 */
private fun View.name() = javaClass.simpleName + " " + (if (id > 0) runCatching { resources.getResourceEntryName(id) }.getOrDefault("") else "")

/** Taps this view as a rider's finger would: only a drawn one. */
fun View.tap(): Boolean {
    assertTrue("${name()} is not drawn", isDrawn())
    // Returns whether a click listener ran.
    return performClick()
}

/** The drawn view of [id] inside this one (a screen may hold hidden copies of it too). */
fun View.drawnView(id: Int): View {
    val found = ArrayList<View>()
    fun collect(view: View) {
        if (view.id == id && view.isDrawn()) found.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(this)
    // Exactly one drawn match is required: none or two fail.
    assertTrue("no drawn ${resources.getResourceEntryName(id)}", found.size == 1)
    return found[0]
}

/** Types [text] into this field: only a drawn one. */
fun TextView.typeIn(text: CharSequence) {
    assertTrue("${name()} is not drawn", isDrawn())
    // setText replaces any text already there, so typing twice keeps only the second.
    setText(text)
}

/** The texts shown by the latest dialog (bottom sheets, announcements). */
fun dialogTexts(): List<String> {
    // No dialog shown yet gives an empty list.
    val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
    val texts = ArrayList<String>()
    fun collect(view: View) {
        if (view is TextView && view.text.isNotBlank() && view.isDrawn()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    dialog.window?.decorView?.let { collect(it) }
    return texts
}

/** Taps the button of the latest dialog that shows [text]. */
fun tapDialogButton(text: String) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()!!
    fun find(view: View): View? {
        if (view is TextView && view.text.toString() == text && view.isDrawn()) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
    // Fails when no drawn text matches or when the match has no click listener.
    assertTrue("no \"$text\" in ${dialogTexts()}", find(dialog.window!!.decorView)?.tap() == true)
}

/** The texts shown inside [root]. */
fun textsOf(root: View): List<String> {
    val texts = ArrayList<String>()
    fun collect(view: View) {
        if (view is TextView && view.text.isNotBlank() && view.isDrawn()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(root)
    return texts
}

/** Taps what shows [text] inside [root]: the text itself when it listens, else the nearest clickable parent. */
fun tapText(root: View, text: String) {
    fun find(view: View): View? {
        if (view is TextView && view.text.toString() == text && view.isDrawn()) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
    var target: View? = find(root)
    // Climbs from the text to the first ancestor with a listener; none up to the root fails.
    while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
    assertTrue("nothing to tap for \"$text\" in ${textsOf(root)}", target?.tap() == true)
}
