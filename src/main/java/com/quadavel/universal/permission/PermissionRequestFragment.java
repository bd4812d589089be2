/*
 * Asks Android once for a set of permissions through the Activity Result API and reports to a
 * callback whether all of them were granted, then takes itself out of its fragment manager.
 * newInstance stores the permissions in the arguments. setCallback must run before the fragment is
 * created, because onCreate launches the request only when a callback is set.
 */
package com.quadavel.universal.permission;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Map;

/**
 * Headless fragment that asks Android for a set of permissions once and reports whether all were
 * granted, then removes itself.
 */
public class PermissionRequestFragment extends Fragment {

    private static final String ARG_PERMISSIONS = "ARG_PERMISSIONS";

    /** Receives the answer of the request. */
    interface Callback {
        void onResult(boolean allGranted);
    }

    private Callback callback;

    /**
     * registerForActivityResult has to run before the fragment is created, so the launcher is set
     * up as the fragment is constructed.
     */
    private final ActivityResultLauncher<String[]> launcher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    static PermissionRequestFragment newInstance(String[] permissions) {
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_PERMISSIONS, permissions);
        fragment.setArguments(args);
        return fragment;
    }

    void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created by the system without a waiting caller: nothing to ask for.
            remove();
            return;
        }
        launcher.launch(requireArguments().getStringArray(ARG_PERMISSIONS));
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // An empty answer map counts as denied, so the result is true only when at least one
        // answer came back and each one is TRUE; a null value also fails.
        boolean allGranted = !result.isEmpty();
        for (Boolean granted : result.values()) {
            if (!Boolean.TRUE.equals(granted)) {
                allGranted = false;
                break;
            }
        }
        if (callback != null) {
            callback.onResult(allGranted);
            // Dropping the callback makes sure a second result cannot report again.
            callback = null;
        }
        remove();
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
