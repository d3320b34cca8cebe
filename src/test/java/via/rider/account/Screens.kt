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
    val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.0853; longitude = 34.7818; time = System.currentTimeMillis() }
    shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
}

/** Runs the main looper until [done] holds (10 s at most), as answers of the backend stand-in arrive. */
fun waitFor(what: String, done: () -> Boolean) {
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
        started = started ?: shadowOf(from).nextStartedActivity
        started != null
    }
    assertTrue("${started!!.component?.className} opened, not ${screen.name}", started!!.component?.className == screen.name)
    return Robolectric.buildActivity(screen, started).setup()
}

/** The texts shown by the latest dialog (bottom sheets, announcements). */
fun dialogTexts(): List<String> {
    val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return emptyList()
    val texts = ArrayList<String>()
    fun collect(view: View) {
        if (view is TextView && view.text.isNotBlank() && view.isShown) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    dialog.window?.decorView?.let { collect(it) }
    return texts
}

/** Taps the button of the latest dialog that shows [text]. */
fun tapDialogButton(text: String) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()!!
    fun find(view: View): View? {
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
    assertTrue("no \"$text\" in ${dialogTexts()}", find(dialog.window!!.decorView)?.performClick() == true)
}

/** The texts shown inside [root]. */
fun textsOf(root: View): List<String> {
    val texts = ArrayList<String>()
    fun collect(view: View) {
        if (view is TextView && view.text.isNotBlank() && view.isShown) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
    }
    collect(root)
    return texts
}

/** Taps what shows [text] inside [root]: the text itself when it listens, else the nearest clickable parent. */
fun tapText(root: View, text: String) {
    fun find(view: View): View? {
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
    var target: View? = find(root)
    while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
    assertTrue("nothing to tap for \"$text\" in ${textsOf(root)}", target?.performClick() == true)
}
