/*
 * Callback that refreshes a component's display from the given contribution.
 */
package com.norlemex.egk.installation;

public interface UpdatableComponent<T> {
    public void updateComponent(T contribution);
}
