/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.system.capability;

import com.ur.urcap.api.domain.system.capability.tooliointerface.ToolIOCapability;

public interface CapabilityManager {
	boolean hasCapability(ToolIOCapability capability);
}
