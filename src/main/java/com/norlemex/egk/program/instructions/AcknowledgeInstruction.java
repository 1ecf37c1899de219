/*
 * Implements the acknowledge command. Its status area has an Execute button that runs the
 * acknowledge on the gripper in the background. Its script output fills a bundled template with
 * the node's id and the gripper index. The gripper selector is shown only when more than one
 * gripper exists or a non-first gripper is already chosen. The title carries a G1 or G2 prefix
 * only when there are at least two grippers. Opening the view reapplies the stored gripper
 * selection and refreshes that visibility before the base class opens the view.
 */
package com.norlemex.egk.program.instructions;

import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AcknowledgeInstruction extends EgkInstruction {

    private EgkInstallationNodeContribution installationContribution;

    public AcknowledgeInstruction(ActionListener changeCommandAction,
                                  UserInteraction userInteractionApi,
                                  DataModel model,
                                  UndoRedoManager undoRedoManager,
                                  EgkInstallationNodeContribution installationContribution) {
        super(changeCommandAction, userInteractionApi, model, undoRedoManager, installationContribution);
        this.installationContribution = installationContribution;
    }

    @Override
    protected JPanel createNodePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("","[center]10[][]","[][bottom][]"));
        return panel;
    }

    @Override
    protected JPanel createPropertiesPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("","[grow]","10[][]"));
        JSeparator sep = new JSeparator();
        panel.add(sep, "dock north, grow");
        return panel;
    }

    @Override
    JComponent getStatusControlsComponent() {
        JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));
        JButton btn = new JButton("Execute");

        btn.addActionListener((ActionEvent e) -> {
            // The button stays disabled while the acknowledge runs, so further clicks cannot start
            // another run. Because executeAcknowledge catches its own exceptions, the follow-up
            // step still runs and re-enables the button on the Swing event thread.
            btn.setEnabled(false);

            CompletableFuture.runAsync(() -> executeAcknowledge(), installationContribution.getExecutor())
                    .thenRunAsync(() -> SwingUtilities.invokeLater(() -> btn.setEnabled(true)));
        });

        panel.add(btn, "cell 0 0, growx");
        return panel;
    }

    @Override
    public void updateInstructionView() {
        // Example: one gripper with index 0 hides the selector, while one gripper with a saved
        // index of 1 still shows it.
        setGripperSelectionVisible(getNumGrippers() > 1 || getSelectedGripperIndex() > 0);
    }

    @Override
    public String getName() {
        return "Acknowledge";
    }

    @Override
    public void openView() {
        setSelectedGripper(getGripperSelection());
        updateInstructionView();
        super.openView();
    }

    @Override
    public String getTitle() {
        // Example: with two grippers and GRIPPER_TWO selected, the title is "(G2) Acknowledge";
        // with one gripper it is just "Acknowledge".
        boolean isLessThanTwoGrippers = getNumGrippers() < 2;
        boolean isGripperOne = getGripperSelection() == GripperType.GRIPPER_ONE;
        String strGripper = String.format(Locale.ROOT, "(%s) ", isGripperOne ? "G1" : "G2");
        strGripper = isLessThanTwoGrippers ? "" : strGripper;
        return String.format(Locale.ROOT, "%sAcknowledge", strGripper);
    }

    @Override
    public void generateScript(ScriptWriter writer) {
        String[] script = ReadScript.readScriptFile("com/norlemex/egk/scripts/egk_acknowledge_program_node.script");
        for(String line : script) {
            // {uid} receives the hash of the node's UUID, which can be negative, and
            // {gripperIndex} receives the index of the selected gripper.
            line = line.replace("{uid}", String.valueOf(super.getUUID().hashCode()));
            line = line.replace("{gripperIndex}", String.valueOf(getGripperIndex()));
            writer.appendLine(line);
        }
    }

    public void executeAcknowledge() {
        try {
                // Any exception from the supplier or from the gripper is only printed, so the
                // future in the button handler always completes normally.
                getGripperSupplier().get().acknowledge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void HelpAction(JComponent parent) {
        helpPopUp = new HelpPopUp(parent);
        helpPopUp.startPopup(HelpPopUp.HelpWindow.ACKNOWLEDGE);
    }
}
