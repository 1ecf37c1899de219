/*
 * Keeps a list of listeners and passes each onStatusChanged call, with the same data and
 * exception, to every registered listener in the order they were added.
 */
package com.norlemex.egk.program;

import com.norlemex.egk.installation.StatusData;

import java.util.ArrayList;

public class StatusChangeProvider {
	ArrayList<StatusChangeEventListener> listeners = new ArrayList<StatusChangeEventListener>();
	
	public void addListener(StatusChangeEventListener listener) {
		// The contains check keeps a listener from being added twice, so it is called once per
		// event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public void removeListener(StatusChangeEventListener listener) {
		if (listeners.contains(listener))		
			listeners.remove(listener);
	}

	public void onStatusChanged(StatusData data, Exception err) {	
		for (StatusChangeEventListener listener : listeners)
			listener.onStatusChanged(data, err);
	}
}
