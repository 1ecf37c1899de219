/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.userinteraction.keyboard;

public interface KeyboardInputCallback<T> {
	void onOk(T value);
}
