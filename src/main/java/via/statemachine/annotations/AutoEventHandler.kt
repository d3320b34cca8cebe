package via.statemachine.annotations

import kotlin.reflect.KClass
import via.statemachine.Event

/** The event types that the annotated handler takes; without a router class, the machine routes these. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class AutoEventHandler(vararg val events: KClass<out Event<*>>)
