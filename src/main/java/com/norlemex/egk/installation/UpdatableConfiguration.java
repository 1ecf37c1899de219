/*
 * Callback run when the given configuration object has changed.
 */
package com.norlemex.egk.installation;

public interface UpdatableConfiguration<T> {
    public void configurationChanged(T configuration);
}
