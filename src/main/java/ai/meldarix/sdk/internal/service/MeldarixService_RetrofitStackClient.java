package ai.meldarix.sdk.internal.service;

import retrofit2.Retrofit;

/**
 * Builds the Retrofit client of the stack API. It has no converter: the API answers raw bodies.
 */
class MeldarixService_RetrofitStackClient {

    /**
     * As with the config client, the base URL must end in a slash or Retrofit's builder throws.
     */
    static Retrofit getClient(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).build();
    }
}
