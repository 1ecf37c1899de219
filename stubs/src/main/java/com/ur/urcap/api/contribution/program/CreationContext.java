/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.contribution.program;

public interface CreationContext {
	enum NodeCreationType {
		NEW, LOAD
	}

	NodeCreationType getNodeCreationType();
}
