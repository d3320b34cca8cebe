/*
 * Tracks progress through an ordered list of named booking steps: the step list, the completed
 * steps, the current step and an optional pending step. setSteps copies the list and resets every
 * field. navigateTo moves the current step and clears the pending one, and selectCompletedStep
 * points the pending step back at a completed step. Neighbours, labels and percentages all come
 * from positions in these collections.
 */
package via.rider.components.tracking

import via.rider.ViaRiderApplication
import maacom.saptco.R
import kotlin.math.roundToInt

abstract class BookingFlowStepsBase {

    /**
     * Copied from the caller in setSteps, so removeStep edits only this copy.
     */
    private var steps: MutableList<String>? = null
    /**
     * Insertion-ordered, so completion order drives getPreviousStep and getNextCompletedStep
     * through indexOf and elementAt.
     */
    private var completedSteps: MutableSet<String>? = null
    private var currentStep: String? = null
    private var pendingStep: String? = null
    private var finished = false
    /**
     * When false, isAccessible lets only the current step through, so navigateTo can then only
     * re-select the current step.
     */
    private var freeNavigation = true

    fun indexOfStep(step: String): Int? {
        val steps = this.steps
        return if (steps != null) {
            steps.indexOf(step)
        } else
            null
    }

    fun setFreeNavigation(free: Boolean) {
        this.freeNavigation = free
    }

    fun isNavigable(step: String): Boolean {
        val steps = this.steps
        return isAccessible(step) && steps != null && steps.contains(step)
    }

    fun markCompleted(step: String) {
        // Created lazily so marking works before setSteps; a step already present keeps its first
        // position in the order.
        if (completedSteps == null) {
            completedSteps = LinkedHashSet()
        }
        val completedSteps = this.completedSteps
        if (completedSteps != null && !completedSteps.contains(step)) {
            completedSteps.add(step)
        }
    }

    fun unmarkCompleted(step: String) {
        val completedSteps = this.completedSteps
        if (completedSteps != null && completedSteps.contains(step)) {
            completedSteps.remove(step)
        }
    }

    private fun isCompleted(step: String): Boolean {
        val completedSteps = this.completedSteps
        return (completedSteps != null && completedSteps.contains(step))
    }

    private fun isAccessible(step: String): Boolean {
        return freeNavigation || step == currentStep
    }

    private fun getCompletedCount(): Int {
        val completedSteps = this.completedSteps
        return if (completedSteps != null) completedSteps.size else 0
    }

    fun getStepCount(): Int {
        val steps = this.steps
        return if (steps != null) steps.size else 0
    }

    fun setFinished(finished: Boolean) {
        this.finished = finished
    }

    fun isFinished(): Boolean {
        return finished
    }

    fun getCurrentStep(): String? {
        return currentStep
    }

    fun getPendingStep(): String? {
        return pendingStep
    }

    // Sets the given step as current if it's accessible and part of the flow. Clears any pending step
    // Returns true if navigation succeeded, otherwise returns false
    fun navigateTo(newStep: String): Boolean {
        if (isNavigable(newStep)) {
            currentStep = newStep
            pendingStep = null
            return true
        }
        return false
    }

    // Selects an already-completed step as the pending step
    // Returns true if the step was completed, otherwise returns false
    fun selectCompletedStep(newStep: String): Boolean {
        if (isCompleted(newStep)) {
            pendingStep = newStep
            return true
        }
        return false
    }

    fun getPreviousStep(): String? {
        val pendingStep = this.pendingStep
        // Without a pending step, this walks back one place in steps; a current step that is null
        // or not listed gives indexOf -1 and so null.
        if (pendingStep.isNullOrEmpty()) {
            val steps = this.steps
            if (steps != null) {
                val prev = steps.indexOf(getCurrentStep()) - 1
                return if (prev >= 0) steps[prev] else null
            }
        } else {
            val completedSteps = this.completedSteps
            if (completedSteps != null) {
                // Example: completed A, B with pending A gives index 0 and prev -1, so the current
                // step is returned instead.
                val prev = completedSteps.indexOf(getPendingStep()) - 1
                return if (prev >= 0) completedSteps.elementAt(prev) else getCurrentStep()
            }
        }
        return null
    }

    fun getNextStep(): String? {
        val steps = this.steps
        if (steps != null) {
            // A null or unlisted current step gives -1 + 1 = 0, so the first step is returned;
            // with steps A, B, C and current C, next is 3 and the result is null.
            val next = steps.indexOf(getCurrentStep()) + 1
            return if (next < getStepCount()) steps[next] else null
        }
        return null
    }

    fun getNextCompletedStep(): String? {
        val completedSteps = this.completedSteps
        if (completedSteps != null) {
            // A null pending step gives index -1, so the first completed step is returned.
            val next = completedSteps.indexOf(getPendingStep()) + 1
            return if (next < getCompletedCount()) completedSteps.elementAt(next) else null
        }
        return null
    }

    fun getStepLabel(step: String): String? {
        val steps = getStepCount()
        if (steps > 1) {
            val index = indexOfStep(step)
            if (index != null && index >= 0) {
                // Example: steps A, B, C and step B give index 1, producing 2, the localized word,
                // then 3; flows of one step get no label.
                return (index + 1).toString() + " " + ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.of) + " " + steps
            }
        }
        return null
    }

    fun getProgressPercent(): Int {
        val steps = getStepCount()
        if (steps <= 1) {
            return 100
        }
        val currentStep = getCurrentStep() ?: return 100
        val index = indexOfStep(currentStep)
        // Example: three steps with current B gives (1 + 1) / 3 * 100 = 66.67, rounded to 67; the
        // last step gives 100.
        return if (index != null && index >= 0) (((index + 1) / steps.toDouble()) * 100).roundToInt() else 100
    }

    fun removeStep(step: String) {
        val steps = this.steps
        if (steps != null && steps.contains(step)) {
            val index = steps.indexOf(step)

            // Only the step list changes; completed, current and pending steps keep the removed
            // name.
            steps.removeAt(index)
        }
    }

    fun setSteps(steps: List<String>) {
        currentStep = null
        finished = false
        this.steps = steps.toMutableList()
        this.completedSteps = LinkedHashSet()
        this.freeNavigation = true
        currentStep = null
        pendingStep = null
    }
}
