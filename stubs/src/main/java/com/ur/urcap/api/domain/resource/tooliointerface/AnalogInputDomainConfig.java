/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.resource.tooliointerface;

public interface AnalogInputDomainConfig extends AnalogInputModeConfig {
	enum AnalogDomain {
		CURRENT, VOLTAGE
	}

	AnalogDomain getAnalogDomainForInput0();

	AnalogDomain getAnalogDomainForInput1();
}
