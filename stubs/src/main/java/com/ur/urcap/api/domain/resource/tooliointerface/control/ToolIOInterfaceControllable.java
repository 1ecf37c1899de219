/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.resource.tooliointerface.control;

import com.ur.urcap.api.domain.resource.tooliointerface.AnalogInputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.DigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.ToolIOInterface.OutputVoltage;

public interface ToolIOInterfaceControllable {
	boolean hasControl();

	void setOutputVoltage(OutputVoltage voltage);

	AnalogInputModeConfigFactory getAnalogInputModeConfigFactory();

	void setAnalogInputModeConfig(AnalogInputModeConfig config);

	DigitalOutputModeConfigFactory getDigitalOutputModeConfigFactory();

	void setDigitalOutputModeConfig(DigitalOutputModeConfig config);
}
