/*
 * Immutable, Serializable description of one clickable element: id, text, depth, type and optional
 * width and height. It exposes no getters, so its fields are reached through reflection, as Gson
 * does when ClickCandidatesRequest writes the list.
 */
package ai.meldarix.sdk.internal.models;

import java.io.Serializable;

public class ClickCandidate implements Serializable {

    private final String id;
    private final String text;
    private final int depth;
    private final String type;
    private final Integer width;
    private final Integer height;

    public ClickCandidate(String id, String text, int depth, String type, Integer width, Integer height) {
        this.id = id;
        this.text = text;
        this.depth = depth;
        this.type = type;
        this.width = width;
        this.height = height;
    }
}
