package via.statemachine.annotations

import kotlin.reflect.KClass
import via.statemachine.State

/** The state type whose entry the annotated analytics log reports. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AutoStateAnalytics(val states: KClass<out State<*>>)
