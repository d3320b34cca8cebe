/*
 * VISIBLE and GONE each have an animated twin; ANIMATE_INVISIBLE has no plain counterpart.
 */
package via.rider.statemachine

/**
 * A view's visibility, and whether the change to it is animated.
 */
enum class AnimatedVisibility {
    VISIBLE,
    GONE,
    ANIMATE_VISIBLE,
    ANIMATE_INVISIBLE,
    ANIMATE_GONE
}
