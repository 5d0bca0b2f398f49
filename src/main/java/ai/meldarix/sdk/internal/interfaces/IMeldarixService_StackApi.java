package ai.meldarix.sdk.internal.interfaces;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface IMeldarixService_StackApi {
    /**
     * The path fills the path segment and the trailing slash is kept; options become query
     * parameters.
     */
    @GET("{path}/")
    Call<ResponseBody> stack(@Path("path") String path, @QueryMap Map<String, String> options);
}
