/*
 * Brings up the app's first screen under Robolectric and records what it shows. start() opens
 * RiderBackendStandIn and finds the launcher activity through the package's launch intent. It
 * drives that activity through setup, draws the decor view into a bitmap and gathers the visible
 * texts with collectTexts, a depth-first walk in child order. The backend is stopped in finally,
 * so a failed launch still frees its port.
 */
package via.rider.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import via.stub.backend.RiderBackendStandIn
import java.io.File

/**
 * The program's start command (README "Start the program"), not a test: it starts the backend stand-in on the port
 * that the app's server setting names, launches the manifest's launcher through the app's own Application, and
 * writes target/first-screen.png and target/first-screen.txt (the visible texts).
 * Run: mvn -B test -Dtest=FirstScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FirstScreen {

    @Test
    fun start() {
        val backend = RiderBackendStandIn()
        backend.start(8480)
        // The try opens only after start returns, so a start that throws leaves nothing to stop.
        try {
            val app = RuntimeEnvironment.getApplication()
            // The !! ends the run at once if the manifest names no launcher activity.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
            // setup() creates, starts, resumes and shows the activity, so the decor view is laid
            // out before it is drawn; a zero width would make createBitmap throw.
            val activity = Robolectric.buildActivity(launcher, launch).setup().get()
            val root = activity.window.decorView
            // Under the xhdpi qualifier one dp is two pixels, so the 360 by 640 dp screen gives a
            // bitmap of about 720 by 1280 pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val texts = ArrayList<String>()
            collectTexts(root, texts)
            File("target/first-screen.txt").writeText(
                "${app.javaClass.name} started ${activity.javaClass.name}\n" + texts.joinToString("\n") + "\n")
            println(File("target/first-screen.txt").readText())
        } finally {
            backend.stop()
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // isShown is false when this view or any ancestor is hidden, so returning here skips whole
        // hidden subtrees.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
