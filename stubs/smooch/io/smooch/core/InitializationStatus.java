// Stand-in for the Smooch (Sunshine Conversations) SDK: the outcome of initialisation.
package io.smooch.core;

public enum InitializationStatus {
    SUCCESS,
    ERROR,
    INVALID_ID,
    UNKNOWN
}
