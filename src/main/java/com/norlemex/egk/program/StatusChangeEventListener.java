/*
 * Callback that receives a StatusData object together with an Exception each time a status change
 * is reported.
 */
package com.norlemex.egk.program;

import com.norlemex.egk.installation.StatusData;

import java.util.EventListener;

public interface StatusChangeEventListener extends EventListener {	
	void onStatusChanged(StatusData data, Exception err);	
}
