package ai.meldarix.sdk.api.interfaces;

import ai.meldarix.sdk.api.interfaces.base.IBaseMeldarixListener;
import ai.meldarix.sdk.api.models.Audience;

import java.util.ArrayList;

/**
 *  Listener interface for the meldarix audience callback.
 */
public interface IMeldarixAudiencesListener extends IBaseMeldarixListener {

    /**
     * Triggered when the SDK grabs the updated audiences.
     *
     * @param audiences - a list of {@link Audience} that the user belongs to.
     */
    void audiencesCallback(ArrayList<Audience> audiences);
}
