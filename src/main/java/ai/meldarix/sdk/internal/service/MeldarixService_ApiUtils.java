/*
 * Builds API interface implementations from two HTTP clients: the stack API targets the server
 * domain in the current SDK config, and the config API targets a fixed base URL.
 */
package ai.meldarix.sdk.internal.service;

import ai.meldarix.sdk.internal.general.Config;
import ai.meldarix.sdk.internal.interfaces.IMeldarixService_ConfigApi;
import ai.meldarix.sdk.internal.interfaces.IMeldarixService_StackApi;
import ai.meldarix.sdk.internal.managers.LMeldarixConfig;

class MeldarixService_ApiUtils {

    public static IMeldarixService_StackApi getMeldarixStackApi() {

        // The domain is looked up on every call, so a changed config takes effect on the next
        // call.
        return MeldarixService_RetrofitStackClient.getClient(LMeldarixConfig.getMeldarixConfig().getParams().getStackCallServerDomain()).create(IMeldarixService_StackApi.class);
    }

    public static IMeldarixService_ConfigApi getMeldarixConfigApi() {

        // Unlike the stack API, this URL does not depend on the loaded config params.
        return MeldarixService_RetrofitConfigClient.getClient(Config.getBaseConfigUrl()).create(IMeldarixService_ConfigApi.class);
    }
}
