/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.resource.tooliointerface;

public interface AnalogInputModeConfig {
	enum ConfigType {
		ANALOG_INPUT_DOMAIN, TOOL_COMMUNICATION_INTERFACE
	}

	ConfigType getConfigType();
}
