package ai.meldarix.sdk.internal.service;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client of the config API. It has no converter: the API answers raw bodies.
 */
class MeldarixService_RetrofitConfigClient {

    /**
     * Retrofit requires the base URL to end in a slash, or the builder throws.
     */
    static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).build();
    }
}
