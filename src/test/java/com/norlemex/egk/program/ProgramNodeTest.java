/*
 * Checks the life of one program node: a new node is untitled and undefined until a command is
 * picked in its popup. Picking Position stores "POSITION" under Instruction_Key, adds to the
 * host's undoable changes and shows the default relative title. Change Command reopens the popup
 * to swap the instruction. A node then created with LOAD from the same data model gets the same
 * title, since the model is all it shares with the first node.
 */
package com.norlemex.egk.program;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlemex.egk.HostFixture;
import com.norlemex.egk.Ui;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext.NodeCreationType;

import java.awt.Window;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ProgramNodeTest {

    /** J10: a NEW node asks for its command; the choice swaps the instruction, is saved and comes back on LOAD. */
    @Test
    void newNodeSavesTheChosenCommandAndLoadRebuildsIt() throws Exception {
        // A null installation is given here, unlike the job tests, which restore a saved one.
        try (HostFixture fixture = new HostFixture(null)) {
            ProgramNodeContribution node = Ui.onEdt(() -> fixture.host.createProgramNode(fixture.programPanel, NodeCreationType.NEW, fixture.host.programModel));
            fixture.show(fixture.programPanel);
            Ui.run(node::openView);
            assertEquals("PLEASE SELECT COMMAND", node.getTitle());
            assertFalse(node.isDefined());

            Window popup = Ui.window("Stop and Brake/GPE Test", 5000);
            // Read just before the click, so the later comparison shows that the choice added to
            // the host's count of undoable changes.
            int changes = fixture.host.api.getUndoableChanges();
            Ui.click(Ui.button(popup, "Position"));
            assertEquals("POSITION", fixture.host.programModel.get("Instruction_Key", ""));
            assertTrue(fixture.host.api.getUndoableChanges() > changes);
            assertEquals("Relative:1.0mm", node.getTitle());
            assertTrue(Ui.texts(fixture.programPanel).contains("Relative"));

            Ui.click(Ui.button(fixture.programPanel, "Change Command"));
            Ui.click(Ui.button(Ui.window("Stop and Brake/GPE Test", 5000), "Acknowledge"));
            assertEquals("ACKNOWLEDGE", fixture.host.programModel.get("Instruction_Key", ""));
            String title = node.getTitle();
            assertTrue(title.contains("Acknowledge"), title);
            Ui.run(node::closeView);

            // A new empty panel is used, so the title can only come from the Instruction_Key
            // stored in the shared program model.
            ProgramNodeContribution loaded = Ui.onEdt(() -> fixture.host.createProgramNode(new JPanel(), NodeCreationType.LOAD, fixture.host.programModel));
            assertEquals(title, loaded.getTitle());
        }
    }
}
