/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.resource.tooliointerface;

public interface ToolIOInterface {
	enum OutputVoltage {
		/**
		 * The real enum also has a 12 V value, which is not declared here.
		 */
		OUTPUT_VOLTAGE_0V, OUTPUT_VOLTAGE_24V
	}

	OutputVoltage getOutputVoltage();

	AnalogInputModeConfig getAnalogInputModeConfig();

	DigitalOutputModeConfig getDigitalOutputModeConfig();
}
