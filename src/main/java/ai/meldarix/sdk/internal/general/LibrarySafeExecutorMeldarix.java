package ai.meldarix.sdk.internal.general;

import ai.meldarix.sdk.internal.LMeldarixClientInternal;
import ai.meldarix.sdk.internal.managers.DALManager;
import ai.meldarix.sdk.internal.models.LWExceptionRequest;
import ai.meldarix.sdk.internal.service.LMeldarixServiceConnect;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * The exception boundary of the public API: runs a body on the caller's thread, and an exception
 * inside it is logged and never reaches the host app. A body that fails returns null. Once the SDK
 * has started, the exception is also reported to the backend.
 */
public final class LibrarySafeExecutorMeldarix {

    /**
     * Set while a report is being queued, so a failure inside the report is not reported again.
     */
    private static final ThreadLocal<Boolean> reporting = new ThreadLocal<>();

    /**
     * Static use only.
     */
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
            // A null result can come from the body itself or from a failure, and callers cannot
            // tell which.
            return body.call();
        } catch (Throwable e) {
            onException(e);
            return null;
        }
    }

    private static void onException(Throwable e) {
        Log.e("MeldarixSDK", "Meldarix SDK call failed: " + e, e);
        // The guard is per thread, so a failure on another thread during a report is still
        // reported.
        if (Boolean.TRUE.equals(reporting.get())) {
            return;
        }
        reporting.set(true);
        try {
            // Any failure while building or queueing the report is only logged.
            report(e);
        } catch (Throwable reportError) {
            Log.e("MeldarixSDK", "Could not report an SDK exception: " + reportError, reportError);
        } finally {
            // The value is removed rather than set to false, so no entry lingers on pooled
            // threads.
            reporting.remove();
        }
    }

    private static void report(Throwable e) {
        LMeldarixClientInternal client = LMeldarixClientInternal.getInstance();
        // Before start has completed there is no tag to report under.
        if (client == null || client.getContext() == null) {
            return;
        }
        String tag = DALManager.getTag();
        if (tag == null || tag.isEmpty()) {
            return;
        }
        LWExceptionRequest request = new LWExceptionRequest();
        request.setClientTag(tag);
        request.setDomain(DALManager.getPackageId());
        request.setUid(DALManager.getUserId());
        request.setSid(DALManager.getSid());
        request.setPv(DALManager.getPv());
        request.setPageCB(DALManager.getPageCb());
        request.setMessage(e.toString());
        request.setStackTrace(Log.getStackTraceString(e));
        LMeldarixServiceConnect.addRequest(client.getContext(), request);
    }
}
