package ai.meldarix.sdk.internal.models.base;

import java.io.Serializable;

/**
 * Marker for every result parsed from the backend and handed back in a broadcast extra. It holds
 * no fields, so a subclass field never clashes with one of its own under the same JSON name.
 */
public class BaseResult implements Serializable {
}
