package com.bd.android.shared.repos;

/**
 * A repository that keeps the Web Security on/off status.
 */
public interface IWebSecurityRepoUpdater {
    void updateStatus(boolean enabled);
}
