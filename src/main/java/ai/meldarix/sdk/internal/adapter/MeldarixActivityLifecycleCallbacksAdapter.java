/*
 * Registered as Application lifecycle callbacks, it acts only in onActivityResumed; there it hands
 * the resumed activity to LMeldarixClientInternal as the current visible one. The other callbacks
 * do nothing.
 */
package ai.meldarix.sdk.internal.adapter;

import ai.meldarix.sdk.internal.LMeldarixClientInternal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Keeps the SDK's current visible activity up to date from the activity lifecycle.
 */
public class MeldarixActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Each resume overwrites the last one, and nothing here clears it on pause or destroy.
        LMeldarixClientInternal.getInstance().setCurrentVisibleActivity(activity);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
