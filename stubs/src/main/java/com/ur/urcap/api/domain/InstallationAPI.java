/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.function.FunctionModel;
import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;

public interface InstallationAPI {
	ControllableResourceModel getControllableResourceModel();

	FunctionModel getFunctionModel();

	ValueFactoryProvider getValueFactoryProvider();
}
