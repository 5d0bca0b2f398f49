/*
 * Holds shared key strings, the name parts of the live QA file and the base configuration URL,
 * which a JVM system property can override.
 */
package ai.meldarix.sdk.internal.general;

public class Config {
    public static final String CONFIG_ACTION = "_meldarix_config_action";

    public static final String AUDIENCES = "audiences";
    public static final String PREDICTIONS = "predictions";
    public static final String CUSTOM_AUDIENCES = "custom_audiences";

    private static final String BASE_CONFIG_URL = "https://gs.config-cdn.example/sdk/";

    /**
     * Returns the "meldarix.config_url" system property when it is set, otherwise the built-in
     * base URL.
     */
    public static String getBaseConfigUrl() {
        return System.getProperty("meldarix.config_url", BASE_CONFIG_URL);
    }


    public static final String IS_IN_TEST_FILE_NAME = "meldarix_";
    public static final String IS_IN_TEST_FILE_EXT = ".qa";
}
