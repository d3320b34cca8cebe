package via.statemachine.annotations

import kotlin.reflect.KClass
import via.statemachine.Event

/** The event types whose dispatch the annotated analytics log reports. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AutoEventAnalytics(vararg val events: KClass<out Event<*>>)
