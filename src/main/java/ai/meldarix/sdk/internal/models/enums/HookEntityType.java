/*
 * Names three kinds of hook entity, each with a lowercase name that toString returns and
 * equalsName compares case-sensitively; for example, PREDICTION_MODEL is "model".
 */
package ai.meldarix.sdk.internal.models.enums;

import androidx.annotation.NonNull;

public enum HookEntityType {
    ATTRIBUTE("attribute"),
    PREDICTION_MODEL("model"),
    AUDIENCE("audience");

    private final String name;

    HookEntityType(final String name) {
        this.name = name;
    }

    public boolean equalsName(final String otherName) {
        return name.equals(otherName);
    }

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
