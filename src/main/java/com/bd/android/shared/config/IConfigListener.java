package com.bd.android.shared.config;

/**
 * Told when the configuration it depends on has changed.
 */
public interface IConfigListener {
    void update();
}
