/*
 * Callback interface through which a newly chosen Command is passed on.
 */
package com.norlemex.egk.program;

public interface CommandChanger {
	void changeCommand(final Command newCommand);
}
