/*
 * Helpers that drive the app's screens under Robolectric. openMap starts the backend, fakes a GPS
 * fix, saves the new rider's credentials and walks through the launcher or deep-link screen, then
 * the home screen, then the map. open builds each started screen and records it in screens, so
 * that closeScreens can destroy them newest first. idleFor and awaitStarted poll the main looper
 * in small steps until the work posted by network answers has run.
 */
package via.rider.menu

import via.rider.account.tap
import via.rider.account.isDrawn
import via.rider.account.drawnView
import via.rider.account.waitFor
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ListView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import maacom.saptco.R
import via.rider.activities.HomeActivity
import via.rider.activities.MapActivity
import via.rider.frontend.startNetwork
import via.rider.repository.CredentialsRepository
import via.rider.util.LocationProvider
import via.stub.backend.RiderBackendStandIn

/** Runs the main looper for about [ms] milliseconds, so answers from the stand-in arrive. */
fun idleFor(ms: Long = 300) {
    val until = System.currentTimeMillis() + ms
    // Alternates a real 10 ms sleep, so replies from other threads can arrive, with 10 ms of
    // paused main-looper time, so that the tasks they post run. The do-while takes at least one
    // step, even for ms 0.
    do { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) } while (System.currentTimeMillis() < until)
}

/**
 * Controllers of every screen built by open, oldest first. The list outlives a single test, so
 * each test must empty it with closeScreens.
 */
private val screens = ArrayList<ActivityController<*>>()

/** Closes the screens that the test opened down to [screen] (all by default), the last first; the one below shows again. */
@JvmOverloads
fun closeScreens(screen: Activity? = null) {
    while (screens.isNotEmpty()) {
        val top = screens.removeAt(screens.size - 1)
        // Screens are torn down in the system's order. The loop stops right after destroying
        // screen itself, so with null it empties the whole list.
        top.pause().stop().destroy()
        if (top.get() === screen) break
    }
    // The screen now on top is restarted, resumed and given time to reload, as when the rider
    // returns to it.
    if (screen != null && screens.isNotEmpty()) screens.last().restart().resume().also { idleFor() }
}

/** The rider that [openMap] signed in. */
lateinit var rider: RiderBackendStandIn.Identity

/** Signs a new rider of the stand-in in (in Tel Aviv) and opens the map screen from the launcher (or from the app's [link]). */
@JvmOverloads
fun openMap(backend: RiderBackendStandIn, link: android.net.Uri? = null,
            newRider: RiderBackendStandIn.() -> RiderBackendStandIn.Identity = { registerRider("pw") }): MapActivity {
    startNetwork(backend.start(0))
    val app = RuntimeEnvironment.getApplication()
    val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 32.0744; longitude = 34.7920; time = System.currentTimeMillis(); accuracy = 5f }
    val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    locations.simulateLocation(here)
    LocationProvider.init(app) // another test may have left it on its own application
    // newRider runs with backend as its receiver, so callers can add setup such as a stored card
    // or a finished ride. Its result becomes the shared rider.
    rider = backend.newRider()
    CredentialsRepository(app).saveCredentials(rider.id, rider.authToken)
    // With a link, the deep-link screen is built first from an ACTION_VIEW intent, and whatever it
    // starts becomes the home screen's intent.
    val launch = if (link == null) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        else open(via.rider.activities.DeeplinkingActivity::class.java, Intent(Intent.ACTION_VIEW, link)).awaitStarted()
    val home = open(HomeActivity::class.java, launch)
    // The extra second lets the map's first requests to the backend be answered before callers
    // inspect it.
    return open(MapActivity::class.java, home.awaitStarted()).also { idleFor(1000) }
}

/** The labels of the side menu's rows. */
fun MapActivity.menuRows(): List<String> {
    val list = findViewById<ListView>(R.id.lvSideMenu)
    // Labels come from the adapter's items, so rows scrolled out of view are listed too.
    return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
}

/** Opens the side menu with the toolbar's toggle (unless it is open) and taps the row [label] in it. */
fun MapActivity.tapMenuItem(label: String) {
    val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
    if (!drawer.isDrawerOpen(GravityCompat.START)) window.decorView.drawnView(R.id.rlDrawerMenuButton).tap()
    val list = findViewById<ListView>(R.id.lvSideMenu)
    // If no row has this label, position is -1 and row() finds no view.
    val position = menuRows().indexOf(label)
    // List rows are recycled, so the view is looked up again on every call relative to the first
    // visible position; for example, position 7 with rows from 3 shown is child 4.
    fun row(): View? = list.getChildAt(position - list.firstVisiblePosition)
    waitFor("the row \"$label\" drawn") { // the drawer slides in, a frame at a time; the rider scrolls a row below into view
        // Each pass lets about one frame of time go by and calls computeScroll to advance the
        // drawer's slide.
        idleFor(16); drawer.computeScroll()
        if (drawer.isDrawerOpen(GravityCompat.START) && row()?.isDrawn() != true) list.smoothScrollToPosition(position)
        drawer.isDrawerOpen(GravityCompat.START) && row()?.isDrawn() == true
    }
    list.performItemClick(row(), position, list.adapter.getItemId(position))
}

/** Opens the side menu, taps the row [label] and returns the screen it started. */
fun MapActivity.tapMenuRow(label: String): Intent {
    tapMenuItem(label)
    return awaitStarted()
}

/** The screen that this one starts, once it does (10 s at most). */
fun Activity.awaitStarted(): Intent {
    val until = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < until) {
        // nextStartedActivity takes the intent off Robolectric's queue, so each started screen is
        // returned only once; between checks, 50 ms of looper time pass.
        shadowOf(this).nextStartedActivity?.let { return it }
        idleFor(50)
    }
    throw AssertionError("nothing started from " + javaClass.simpleName)
}

/** Builds the screen that [intent] starts, as the system would. */
fun <T : Activity> open(type: Class<T>, intent: Intent): T {
    // setup takes the screen through create, start, post-create, resume and visible. Recording the
    // controller lets closeScreens destroy it later.
    val controller = Robolectric.buildActivity(type, intent).setup()
    screens.add(controller)
    idleFor()
    return controller.get()
}

/** The texts that the screen shows. */
fun Activity.shownTexts(): List<String> = textsOf(window.decorView)

/** The texts drawn in [root] (a screen's or a dialog's window). */
fun textsOf(root: View): List<String> = via.rider.account.textsOf(root)

/** The drawn view whose text is [text]. */
fun Activity.shownViews(text: String): View {
    // Depth-first search that skips whole subtrees that are not drawn and returns the first
    // TextView, in child order, whose text equals text exactly.
    fun find(view: View): View? {
        if (!view.isDrawn()) return null
        if (view is TextView && view.text.toString() == text && view.isDrawn()) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }
    return find(window.decorView) ?: throw AssertionError("no \"$text\" in " + shownTexts())
}
