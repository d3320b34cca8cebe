package via.rider.activities

import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.managers.ActivityClassResolver
import via.rider.repository.CredentialsRepository

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherSignedOutShowsSignUpAndLogIn() {
        // started as its users start it: the manifest's launcher, through the app's own Application
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ViaRiderApplication)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(HomeActivity::class.java.name, launch.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()

        assertEquals("Sign up", home.findViewById<TextView>(R.id.btnHomeSignUp).text.toString())
        assertEquals("Log in", home.findViewById<TextView>(R.id.btnHomeLogIn).text.toString())
        home.findViewById<TextView>(R.id.btnHomeSignUp).performClick()
        assertEquals(HomeActivity.SIGN_UP_ACTIVITY, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun launcherSignedInOpensTheMapScreen() {
        val app = RuntimeEnvironment.getApplication()
        CredentialsRepository(app).saveCredentials(42L, "token-42")

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

        val started = shadowOf(home).nextStartedActivity
        assertEquals(ActivityClassResolver.getInstance(app).resolvedClassName, started.component!!.className)
        assertTrue(home.isFinishing)
        assertNull(home.findViewById(R.id.btnHomeSignUp))

        // the map screen opens, with its side menu and toolbar
        val controller = Robolectric.buildActivity(MapActivity::class.java, started).setup()
        val map = controller.get()
        assertFalse(map.isFinishing)
        assertTrue(map.findViewById<View>(R.id.drawerLayout).isShown)
        assertTrue(map.findViewById<View>(R.id.toolbarViewNew).isShown)
        controller.pause().stop().destroy()
    }
}
