/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain.userinteraction;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

public interface UserInteraction {
	KeyboardInputFactory getKeyboardInputFactory();

	InputValidationFactory getInputValidationFactory();
}
