package ai.meldarix.sdk.api.models.base;

import java.io.Serializable;

/**
 * A base implementation for meldarix models
 */
public class _MeldarixBaseModel implements Serializable {
}
