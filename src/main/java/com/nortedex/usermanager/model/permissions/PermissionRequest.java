package com.nortedex.usermanager.model.permissions;

/**
 * A pending permission request: proceed asks the system for the permissions again, cancel gives up
 * and reports the denial.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
