/*
 * Contract for a view that switches what it shows when updateCommand receives a Command. It
 * exposes one node card for each command except NONE, plus a map from names to Swing components.
 */
package com.norlemex.egk.program;

import com.norlemex.egk.program.node.acknowledge.AcknowledgeNodeCard;
import com.norlemex.egk.program.node.grip.GripNodeCard;
import com.norlemex.egk.program.node.position.PositionNodeCard;
import com.norlemex.egk.program.node.release.ReleaseNodeCard;
import com.norlemex.egk.program.node.stop.StopNodeCard;

import java.util.Map;

import javax.swing.JComponent;

public interface CommandContainer {
	void updateCommand(final Command newCommand);
	GripNodeCard getGripNodeCard();
	AcknowledgeNodeCard getAcknowledgeNodeCard();
	ReleaseNodeCard getReleaseNodeCard();
	PositionNodeCard getPositionNodeCard();
	StopNodeCard getStopNodeCard();
	Map<String, JComponent> getControlsMap();
	
}
