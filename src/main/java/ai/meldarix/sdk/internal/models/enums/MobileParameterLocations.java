package ai.meldarix.sdk.internal.models.enums;

/**
 * This enum hold all possible mobile locations
 */

public enum MobileParameterLocations {
    /**
     * shared prefs location
     */
    sharedPrefs,
    /**
     * sqlite
     */
    sqlite,
    /**
     * tealium
     */
    tealium,
    /**
     * adobe
     */
    adobe,
    /**
     * segment
     */
    segment,
    /**
     * mixpanel
     */
    mixpanel,
    /**
     * amplitude
     */
    amplitude,
    /**
     * mParticle
     */
    mparticle,
    /**
     * rudderStack
     */
    rudderStack
}
