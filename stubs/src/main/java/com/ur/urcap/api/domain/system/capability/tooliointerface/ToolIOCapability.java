/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.system.capability.tooliointerface;

public enum ToolIOCapability {
	COMMUNICATION_INTERFACE_MODE, DIGITAL_OUTPUT_MODE
}
