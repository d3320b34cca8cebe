/*
 * start() attaches the optional callbacks to the optional Animator and starts it; with no animator
 * it does nothing and no callback runs.
 */
package via.smvvm.transitions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** An animation that a view runs when the state changes, with callbacks at its start and end. */
class AnimationTransition(
    val animator: Animator?,
    private val onStart: ((Animator) -> Unit)?,
    private val onEnd: ((Animator) -> Unit)?,
) {
    fun start() {
        val animator = animator ?: return
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                onStart?.invoke(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                // Removing the listener here stops a second start() from stacking another listener
                // and firing each callback twice.
                animation.removeListener(this)
                onEnd?.invoke(animation)
            }
        })
        animator.start()
    }
}
