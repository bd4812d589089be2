package com.quadavel.universal.permission;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Runtime permission requests as Observables. Permissions already granted succeed at once; the
 * others are asked from Android through a headless fragment added to the caller's activity, and
 * the result is emitted once the user (or the system) answers.
 */
public class PermissionManager {

    /**
     * Each request adds its own fragment under this one tag, so several can exist at the same
     * time.
     */
    private static final String FRAGMENT_TAG = "PermissionManager.RequestFragment";

    private PermissionManager() {
    }

    private static class Holder {
        /**
         * Created on the first getInstance call; class initialization makes this thread-safe.
         */
        private static final PermissionManager INSTANCE = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Requests the given permissions from the activity behind the context. Emits one
     * {@link PermissionResult} on the main thread and completes.
     */
    public Observable<PermissionResult> requestPermission(Context context, String... permissions) {
        // The check runs per subscription, so subscribing again asks again.
        // subscribeOn(mainThread) keeps the fragment transaction on the main thread.
        return Observable.<PermissionResult>create(emitter -> {
            boolean allGranted = true;
            // An empty permissions list leaves allGranted true and succeeds at once.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                emitter.onNext(new PermissionResult(true));
                emitter.onComplete();
                return;
            }
            FragmentActivity activity = findActivity(context);
            if (activity == null || activity.isFinishing()) {
                // Nothing can show the system dialog, so the permissions stay denied.
                emitter.onNext(new PermissionResult(false));
                emitter.onComplete();
                return;
            }
            PermissionRequestFragment fragment = PermissionRequestFragment.newInstance(permissions);
            // The answer can arrive after the subscriber disposed; it is dropped then.
            fragment.setCallback(granted -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(new PermissionResult(granted));
                    emitter.onComplete();
                }
            });
            // commitAllowingStateLoss lets the request proceed after the activity saved its state,
            // where commit() would throw.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private static FragmentActivity findActivity(Context context) {
        Context current = context;
        // Unwraps wrappers such as themed contexts until a FragmentActivity is found; an
        // application or service context yields null.
        while (current instanceof ContextWrapper) {
            if (current instanceof FragmentActivity) {
                return (FragmentActivity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }
}
