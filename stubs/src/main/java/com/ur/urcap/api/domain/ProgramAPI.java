/* Stand-in for the PolyScope API (com.ur.urcap.api): only the members this plug-in calls. */
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

public interface ProgramAPI extends ApplicationAPI {
	UndoRedoManager getUndoRedoManager();
}
