/*
 * A plain two-value enum with no fields or methods of its own.
 */
package via.rider.model

/**
 * How the rider came to be identified: by signing up or by logging in.
 */
enum class MParticleLoginType {
    SIGNUP,
    LOGIN
}
