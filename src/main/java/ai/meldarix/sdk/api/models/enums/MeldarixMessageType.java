/*
 * Two message kinds, Track and TrackView, with no attached values.
 */
package ai.meldarix.sdk.api.models.enums;

public enum MeldarixMessageType {
    Track,
    TrackView
}
