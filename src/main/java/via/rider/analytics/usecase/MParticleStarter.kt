/*
 * Configures and starts the mParticle SDK, and identifies the rider when a stored login email and
 * a rider id both exist. The options carry credentials from string resources and an attribution
 * listener that posts to the event bus. They also carry an identify task whose success listeners
 * include onInitSuccess. Logging is verbose only when FeatureFlags.isEnabled.
 */
package via.rider.analytics.usecase

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.mparticle.MParticle
import com.mparticle.MParticleOptions
import com.mparticle.identity.BaseIdentityTask
import com.mparticle.identity.IdentityApiRequest
import maacom.saptco.R
import via.rider.analytics.mparticle.listeners.MParticleAttributionListener
import via.rider.analytics.mparticle.listeners.MParticleTaskFailureListener
import via.rider.analytics.mparticle.listeners.MParticleTaskSuccessListener
import via.rider.eventbus.EventBusProvider
import via.rider.repository.CredentialsRepository
import via.rider.repository.LoginEmailRepository
import via.rider.util.FeatureFlags

class MParticleStarter(
	private val credentialsRepository: CredentialsRepository,
	private val loginEmailRepository: LoginEmailRepository,
	private val busProvider: EventBusProvider,
	val onInitSuccess: () -> Unit,
) {
	@SuppressLint("MParticleInitialization")
	fun start(context: Context) {
		val lastLoginEmail: String? = loginEmailRepository.lastLoginEmail
		val riderId: Long? = credentialsRepository.riderId
		var request: IdentityApiRequest? = null
		// A rider id with an empty or null email, or an email with no rider id, leaves request
		// null. In that case no identify request is set.
		if (!TextUtils.isEmpty(lastLoginEmail) && riderId != null) {
			request = IdentityApiRequest.withEmptyUser()
				.customerId("$riderId")
				.build()
		}

		val options = MParticleOptions.builder(context)
			.credentials(
				context.getString(R.string.string_mp_key),
				context.getString(R.string.string_mp_secret)
			)
			.logLevel(if (FeatureFlags.isEnabled) MParticle.LogLevel.VERBOSE else MParticle.LogLevel.NONE)
			.attributionListener(MParticleAttributionListener(busProvider))
			.identifyTask(
				BaseIdentityTask()
					.addFailureListener(MParticleTaskFailureListener())
					.addSuccessListener(MParticleTaskSuccessListener())
					.addSuccessListener { onInitSuccess.invoke() }

			)
			.sessionTimeout(120)
		// This must be set on the builder before build, because the built options are what
		// MParticle.start receives.
		request?.let {
			options.identify(it)
		}
		MParticle.start(options.build())
	}
}
