package ai.meldarix.sdk.internal.adapter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ai.meldarix.sdk.SdkHost;
import ai.meldarix.sdk.internal.LMeldarixIntegration;
import ai.meldarix.sdk.internal.db.WDatabaseService;
import ai.meldarix.sdk.internal.models.ConfigResponse;
import ai.meldarix.sdk.internal.models.Dal;

import android.app.Activity;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {

    @Test
    public void withAStoredConfigAskingForItTheCurrentActivityFollowsTheResumedActivity() throws Exception {
        // The adapter is registered at start only when a config is already known then: in a first run
        // the config arrives after init. So the database holds the config an earlier run kept, as
        // the SDK stores it (the data layer row that survives sessions).
        String json = new String(Files.readAllBytes(Paths.get("stubs/config/TAG123M-ai.meldarix.sdk-config.json")), StandardCharsets.UTF_8);
        Dal earlierRun = new Dal();
        // The config file holds a PORT placeholder, which the backend stub fills with its own port
        // when it serves the file. Read from disk here, the placeholder is filled by hand before
        // Gson parses it.
        earlierRun.setClientConfigFile(new Gson().fromJson(json.replace("PORT", "1"), ConfigResponse.class));
        WDatabaseService database = new WDatabaseService(RuntimeEnvironment.getApplication());
        database.initialize();
        // The config is stored under the key that survives sessions. It must be in place before
        // start, because the adapter is only registered when start finds a config.
        database.addOrUpdateWDAL("meldarix_consistent_dal_key", earlierRun, true);
        // Closed before start, so the SDK opens the database itself.
        database.close();

        SdkHost host = SdkHost.start("TAG123");
        try {
            // No activity has resumed yet, so none is current.
            assertNull(LMeldarixIntegration.getCurrentVisibleActivity());

            ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
            assertSame(first.get(), LMeldarixIntegration.getCurrentVisibleActivity());

            ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
            assertSame(second.get(), LMeldarixIntegration.getCurrentVisibleActivity());

            // Back to the first one: only a resume moves it, a pause does not.
            second.pause();
            // The paused activity stays current until another one resumes.
            assertSame(second.get(), LMeldarixIntegration.getCurrentVisibleActivity());
            first.resume();
            assertSame(first.get(), LMeldarixIntegration.getCurrentVisibleActivity());
        } finally {
            host.stop();
        }
    }
}
