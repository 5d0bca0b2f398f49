package ai.meldarix.sdk;

import static org.robolectric.Shadows.shadowOf;

import ai.meldarix.sdk.api.MeldarixClient;
import ai.meldarix.sdk.internal.service.LMeldarixService;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.MeldarixBackend;

/**
 * Does the host's part for the tests, as Android would: the app's client id, the started service
 * and the main loop. The SDK talks to the backend stand-in.
 */
public final class SdkHost {

    public final MeldarixBackend backend;
    public final Application app;
    private LMeldarixService service;
    private int startId;

    private SdkHost(String clientId) {
        backend = MeldarixBackend.start(0);
        // Set before the SDK is started, so the SDK's config and speed-test requests reach this
        // backend.
        System.setProperty("meldarix.config_url", backend.url() + "sdk/");
        System.setProperty("meldarix.speed_test_url", backend.url() + "5kLogo.png");
        app = RuntimeEnvironment.getApplication();
        // With a null id no metadata is written, so the app has no client id at all.
        if (clientId != null) {
            PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            Bundle metaData = new Bundle();
            metaData.putString("ai.meldarix.sdk.client_id", clientId);
            // Replaces any metadata bundle the package already had.
            packageInfo.applicationInfo.metaData = metaData;
        }
    }

    /**
     * Starts the stand-in and the SDK with this client id (none when null), and runs until the
     * config has been handled.
     */
    public static SdkHost start(String clientId) {
        SdkHost host = new SdkHost(clientId);
        MeldarixClient.start(host.app);
        host.settle();
        return host;
    }

    /**
     * Runs what was started and posted until nothing is left to do now.
     */
    public void settle() {
        // Capped at 50 rounds so work that keeps restarting cannot loop forever. After the cap the
        // method returns quietly, with work possibly still queued.
        for (int round = 0; round < 50; round++) {
            boolean ranService = runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            // Ends only when a round ran no service and none is queued, because idling the looper
            // may start another.
            if (!ranService && shadowOf(app).peekNextStartedService() == null) {
                return;
            }
        }
    }

    /**
     * Lets time pass on the main loop, running the services started on the way.
     */
    public void advance(long millis) {
        // Time moves in 500 ms steps with a settle after each, so services started by timers run
        // near their due time. For example, 1200 ms idles 500, 500, then 200.
        long step = 500;
        for (long passed = 0; passed < millis; passed += step) {
            ShadowLooper.idleMainLooper(Math.min(step, millis - passed), TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /**
     * Keeps running what the SDK starts and posts for this much real time, for work that the SDK
     * does on threads of its own.
     */
    public void runFor(long realMillis) {
        // Real time, not looper time: work on the SDK's own threads does not wait for the main
        // loop.
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(realMillis);
        while (System.nanoTime() < deadline) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // One last pass picks up what was posted during the final sleep.
        settle();
    }

    public List<Map<String, String>> stacks() {
        return backend.calls("meldarix_mobile_stack");
    }

    public Map<String, String> lastStack() {
        List<Map<String, String>> stacks = stacks();
        // Null when no stack has been sent yet.
        return stacks.isEmpty() ? null : stacks.get(stacks.size() - 1);
    }

    public void stop() {
        backend.stop();
    }

    /**
     * Hands each started service intent to the running service, as Android does, and waits until
     * the service has worked through its queue and stopped itself.
     */
    private boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // A service that stopped itself is replaced by a new instance, as Android creates the
            // service anew.
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                service = Robolectric.buildService(LMeldarixService.class, intent).create().get();
            }
            // startId counts up across every start, including starts handed to a newly built
            // instance.
            service.onStartCommand(intent, 0, ++startId);
            ran = true;
        }
        if (ran) {
            // Waits up to 10 s of real time for the service to stop itself. On timeout it carries
            // on without failing.
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            while (!shadowOf(service).isStoppedBySelf() && System.nanoTime() < deadline) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return ran;
                }
            }
        }
        return ran;
    }
}
