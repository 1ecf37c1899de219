/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.resource.tooliointerface.control;

public interface ToolIOInterfaceController {
	void onControlGranted(ToolIOInterfaceControlEvent event);

	void onControlToBeRevoked(ToolIOInterfaceControlEvent event);
}
