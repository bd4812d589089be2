package com.quadavel.universal.permission;

/**
 * Outcome of one {@link PermissionManager#requestPermission} call.
 */
public class PermissionResult {

    private final boolean success;

    /**
     * Package-private: only PermissionManager creates results.
     */
    PermissionResult(boolean success) {
        this.success = success;
    }

    /**
     * True when every requested permission is granted.
     */
    public boolean isSuccess() {
        return success;
    }
}
