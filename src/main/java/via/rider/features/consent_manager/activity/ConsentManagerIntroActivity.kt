/*
 * Hosts the consent intro fragment in a toolbar screen and hands the user's consent data back to
 * the caller. onCreate links the fragment's result callback to finishing with RESULT_OK and a
 * "result_consent_data" extra. It also records an impression with source signup on the view model.
 * A result from a child activity with request code 28 is passed back the same way. Back, from
 * either the toolbar home button or the system, goes through onBackPressed, which also reports the
 * back click to the view model.
 */
package via.rider.features.consent_manager.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModelProvider
import maacom.saptco.R
import via.rider.activities.ToolbarActivity
import via.rider.features.consent_manager.analytics.ConsentManagerIntroScreenSource
import via.rider.features.consent_manager.fragment.ConsentManagerIntroFragment
import via.rider.features.consent_manager.viewmodel.ConsentManagerIntroViewModel

class ConsentManagerIntroActivity : ToolbarActivity() {
    private lateinit var consentViewModel: ConsentManagerIntroViewModel

    override fun getLayoutResId(): Int {
        return R.layout.consent_manager_intro_activity
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    @DrawableRes
    override fun getHomeIndicatorIcon(): Int {
        return R.drawable.ic_back_arrow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the layout to contain a ConsentManagerIntroFragment with this id;
        // otherwise the cast throws.
        val fragment =
            supportFragmentManager.findFragmentById(R.id.consentManagerFragment) as ConsentManagerIntroFragment
        consentViewModel = ViewModelProvider(this).get(ConsentManagerIntroViewModel::class.java)

        fragment.setOnResultListener {
            val intent = Intent()
            intent.putExtra("result_consent_data", it)
            setResult(RESULT_OK, intent)
            finish()
        }

        consentViewModel.source = ConsentManagerIntroScreenSource.signup
        consentViewModel.trackImpression()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        consentViewModel.onBackClicked()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 28 && resultCode == Activity.RESULT_OK -> {
                val intent = Intent()
                // With null data, no result is set and the activity stays open.
                if (data != null) {
                    intent.putExtra(
                        "result_consent_data",
                        data.getSerializableExtra("result_consent_data")
                    )
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }
}
