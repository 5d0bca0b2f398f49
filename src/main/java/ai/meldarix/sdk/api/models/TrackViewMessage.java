/*
 * Carries one screen view as a TrackView-typed message with its section and sub-section names,
 * both stored as given, so either may be null.
 */
package ai.meldarix.sdk.api.models;

import ai.meldarix.sdk.api.models.base.Message;
import ai.meldarix.sdk.api.models.enums.MeldarixMessageType;

public class TrackViewMessage extends Message {
    private final String appSection;
    private final String appSubSection;

    public TrackViewMessage(String appSection, String appSubSection) {
        super(MeldarixMessageType.TrackView);
        this.appSection = appSection;
        this.appSubSection = appSubSection;
    }

    public String getAppSection() {
        return appSection;
    }

    public String getAppSubSection() {
        return appSubSection;
    }
}
