/*
 * Serves as the placeholder command before the user picks one. It never reports itself as defined,
 * its title asks for a selection, it writes no script, and all three of its panels are empty.
 */
package com.norlemex.egk.program.instructions;

import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BlankInstruction extends EgkInstruction {

    public BlankInstruction(ActionListener changeCommandAction,
                            UserInteraction userInteractionApi,
                            DataModel model,
                            UndoRedoManager undoRedoManager,
                            EgkInstallationNodeContribution installationContribution) {
        super(changeCommandAction, userInteractionApi, model, undoRedoManager, installationContribution);
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isDefined() {
        // Returning false keeps the node marked as undefined until a real command replaces this
        // one.
        return false;
    }

    @Override
    public String getTitle() {
        // New nodes show this text in the program tree until a choice is made in the popup.
        return "PLEASE SELECT COMMAND";
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        //nothing to do here
    }

    @Override
    protected JPanel createNodePanel() {
        return new JPanel();
    }

    @Override
    protected JPanel createPropertiesPanel() {
        return new JPanel();
    }

    @Override
    JComponent getStatusControlsComponent() {
        return new JPanel();
    }

    @Override
    public void updateInstructionView() {
        //nothing to do here
    }

}
