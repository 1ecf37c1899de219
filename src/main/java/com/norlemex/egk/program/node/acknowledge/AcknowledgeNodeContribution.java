/*
 * Acknowledge node logic: most state lives in the shared EgkProgramNodeContribution, which holds
 * the gripper selection, the UUID and the installation. The node builds its tree title from the
 * gripper count and selection, fills the acknowledge script template, and on execute calls
 * acknowledge on the supplied gripper. openView pushes the selection to the card before showing or
 * hiding the gripper choice.
 */
package com.norlemex.egk.program.node.acknowledge;

import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.installation.Gripper;
import com.norlemex.egk.program.EgkProgramNodeContribution;
import com.norlemex.egk.program.node.NodeContribution;
import com.ur.urcap.api.contribution.program.CreationContext;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.UUID;

import javax.swing.SwingUtilities;

public class AcknowledgeNodeContribution implements NodeContribution {

    private EgkProgramNodeContribution programContribution;
    private AcknowledgeNodeCard nodeCard;

    public AcknowledgeNodeContribution(EgkProgramNodeContribution programNodeContribution, ProgramAPIProvider apiProvider, AcknowledgeNodeCard nodeCard, DataModel model, CreationContext context) {
        this.programContribution = programNodeContribution;
        this.nodeCard = nodeCard;
    }

    @Override
    public void openView() {
        // setSelectedGripper queues its own Swing task first, so the selection is set before
        // initializeView runs.
        nodeCard.setSelectedGripper(getGripperSelection());
        SwingUtilities.invokeLater(() -> nodeCard.initializeView(this));
    }

    @Override
    public void closeView() {
    }

    @Override
    public String getTitle() {

        // Example: with two grippers and gripper two selected the title is "(G2) Acknowledge";
        // with one gripper it is just "Acknowledge". Any selection other than ONE is shown as G2.
        boolean isLessThanTwoGrippers = getNumGrippers() < 2;
        boolean isGripperOne = getGripperSelection() == Gripper.ONE;

        String strGripper = String.format("(%s) ", isGripperOne ? "G1" : "G2");
        strGripper = isLessThanTwoGrippers ? "" : strGripper;

        return String.format("%sAcknowledge", strGripper);
    }

    @Override
    public boolean isDefined() {
        return true;
    }

    @Override
    public void generateScript(ScriptWriter writer) {

        // Uses the UUID's hashCode as {uid}, so the number stays the same for as long as the node
        // keeps its UUID.
        UUID uuid = programContribution.getUUID();

        // read EGK script file.
        String[] script = ReadScript.readScriptFile("/com/norlemex/egk/scripts/egk_acknowledge_program_node.script");

        // replace values
        for (String line : script) {
            // Each template line is rewritten independently, so a placeholder may appear on any
            // line, any number of times.
            line = line.replace(
                    "{uid}",
                    String.valueOf(uuid.hashCode()));
            line = line.replace(
                    "{gripperIndex}",
                    String.valueOf(programContribution.getGripperIndex()));

            writer.appendLine(line);
        }
    }

    @Override
    public void execute() throws Exception {
        // Acts on the gripper immediately instead of through generated script. Any exception from
        // the supplier or the gripper is passed to the caller.
        programContribution.getGripperSupplier().get().acknowledge();
    }

    public Gripper getGripperSelection() {
        return programContribution.getGripperSelection();
    }

    public void onRadioBtnGripperOneSelected() {
        programContribution.onRadioBtnGripperOneSelected();
    }

    public void onRadioBtnGripperTwoSelected() {
        programContribution.onRadioBtnGripperTwoSelected();
    }

    public int getNumGrippers() {
        // Counts the grippers that the installation's gripper manager holds.
        return programContribution.getInstallationNodeContribution().getGripperManager().size();
    }

    public int getSelectedGripperIndex() {
        return getGripperSelection().getId();
    }
}
