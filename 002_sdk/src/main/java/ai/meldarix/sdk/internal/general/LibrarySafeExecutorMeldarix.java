package ai.meldarix.sdk.internal.general;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * The exception boundary of the public API: runs a body on the caller's thread, and an exception
 * inside it is logged and never reaches the host app. A body that fails returns null.
 */
public final class LibrarySafeExecutorMeldarix {

    private LibrarySafeExecutorMeldarix() {
    }

    public static void execute(Runnable body) {
        try {
            body.run();
        } catch (Throwable e) {
            onException(e);
        }
    }

    public static <T> T execute(Callable<T> body) {
        try {
            return body.call();
        } catch (Throwable e) {
            onException(e);
            return null;
        }
    }

    private static void onException(Throwable e) {
        Log.e("MeldarixSDK", "Meldarix SDK call failed: " + e, e);
    }
}
