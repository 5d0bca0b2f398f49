/*
 * Retrofit calls that fetch a JSON config file, either general or per package, with the tag
 * prefixed to the file name. No-cache headers request a fresh copy on every call.
 */
package ai.meldarix.sdk.internal.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface IMeldarixService_ConfigApi {
    @Headers({"Cache-Control: no-cache", "Pragma: no-cache"})
    @GET("{tag}M-config.json")
    Call<ResponseBody> getConfig(@Path("tag") String tag);

    @Headers({"Cache-Control: no-cache", "Pragma: no-cache"})
    @GET("{tag}M-{packageId}-config.json")
    Call<ResponseBody> getPackageConfig(@Path("tag") String tag, @Path("packageId") String packageId);

}
