/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.resource.tooliointerface.control;

import com.ur.urcap.api.domain.resource.tooliointerface.DigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.StandardDigitalOutputModeConfig;
import com.ur.urcap.api.domain.resource.tooliointerface.StandardDigitalOutputModeConfig.OutputMode;

public interface DigitalOutputModeConfigFactory {
	DigitalOutputModeConfig createDualPinPowerModeConfig();

	StandardDigitalOutputModeConfig createStandardDigitalOutputModeConfig(OutputMode output0, OutputMode output1);
}
