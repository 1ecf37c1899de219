/*
 * Shows the selected gripper's status bits as fourteen toggle buttons, each labelled beside it in
 * a bordered panel. updateComponent reads the gripper on the Swing event thread and sets each
 * button from one gripper getter. Any exception stops that pass, so buttons already set keep their
 * new state and the rest keep their old one.
 */
package com.norlemex.egk.installation.bodycards;

import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.installation.UpdatableComponent;
import com.norlemex.egk.style.Style;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Displays a list of status bits
 */
class StatusBlock extends JPanel implements UpdatableComponent<EgkInstallationNodeContribution> {
    private JToggleButton ready;
    private JToggleButton softwareLimitReached;
    private JToggleButton success;
    private JToggleButton cmdToggle;
    private JToggleButton wpPreGripStarted;
    private JToggleButton workPieceLost;
    private JToggleButton workPieceGripped;
    private JToggleButton brakeSet;
    private JToggleButton wrongWorkpieceGripped;
    private JToggleButton workPieceNotDetected;
    private JToggleButton notFeasible;
    private JToggleButton warning;
    private JToggleButton error;
    private JToggleButton posReached;

    StatusBlock() {
        // Column 1 holds the buttons and column 2 their labels; rows 1 to 14 hold one status bit
        // each.
        setLayout(new MigLayout(
                "",
                "10[][]13[][]10",
                "5[5][][][][][][][][][][][5]5"));

        // All buttons start unselected until the first update.
        ready = UiComponentFactory.createTestToggleButton(false);
        softwareLimitReached = UiComponentFactory.createTestToggleButton(false);
        success = UiComponentFactory.createTestToggleButton(false);
        cmdToggle = UiComponentFactory.createTestToggleButton(false);
        wpPreGripStarted = UiComponentFactory.createTestToggleButton(false);
        posReached = UiComponentFactory.createTestToggleButton(false);
        workPieceLost = UiComponentFactory.createTestToggleButton(false);
        workPieceGripped = UiComponentFactory.createTestToggleButton(false);
        brakeSet = UiComponentFactory.createTestToggleButton(false);
        wrongWorkpieceGripped = UiComponentFactory.createTestToggleButton(false);
        workPieceNotDetected = UiComponentFactory.createTestToggleButton(false);
        notFeasible = UiComponentFactory.createTestToggleButton(false);
        warning = UiComponentFactory.createTestToggleButton(false);
        error = UiComponentFactory.createTestToggleButton(false);

        // The heading spans three columns starting at column 1.
        add(new JLabel("Status Bits:"), "cell 1 0 3 1");
        add(ready, "cell 1 1");
        add(new JLabel("Ready for Operation"), "cell 2 1");
        add(softwareLimitReached, "cell 1 2");
        add(new JLabel("Software Limit Reached"), "cell 2 2");
        add(posReached, "cell 1 3");
        add(new JLabel("Position Reached"), "cell 2 3");
        add(cmdToggle, "cell 1 4");
        add(new JLabel("Command Receive Toggle"), "cell 2 4");
        add(success, "cell 1 5");
        add(new JLabel("Success"), "cell 2 5");
        add(wpPreGripStarted, "cell 1 6");
        add(new JLabel("Workpiece Pre Grip Started"), "cell 2 6");
        add(workPieceGripped, "cell 1 7");
        add(new JLabel("Workpiece Gripped"), "cell 2 7");
        add(workPieceLost, "cell 1 8");
        add(new JLabel("Workpiece Lost"), "cell 2 8");
        add(wrongWorkpieceGripped, "cell 1 9");
        add(new JLabel("Wrong Workpiece"), "cell 2 9");
        add(workPieceNotDetected, "cell 1 10");
        add(new JLabel("No Workpiece Detected"), "cell 2 10");
        add(brakeSet, "cell 1 11");
        add(new JLabel("Brake Set"), "cell 2 11");
        add(notFeasible, "cell 1 12");
        add(new JLabel("Not Feasible"), "cell 2 12");
        add(warning, "cell 1 13");
        add(new JLabel("Warning"), "cell 2 13");
        add(error, "cell 1 14");
        add(new JLabel("Error"), "cell 2 14");

        // Two-pixel gray border around the whole block.
        setBorder(BorderFactory.createLineBorder(Style.GRAY_4, 2));
    }

    @Override
    public void updateComponent(EgkInstallationNodeContribution contribution) {
        // Deferred to the Swing thread, so the gripper and its bits are read when the task runs,
        // not when updateComponent is called.
        SwingUtilities.invokeLater(() -> {
            // A failure in any getter silently ends this pass.
            try {
                // The selected index is re-read on each pass, so switching grippers changes which
                // device these bits show.
                BksGripper gripper = contribution.getGripper(contribution.getSelectedGripper());
                ready.setSelected(gripper.getReady());
                softwareLimitReached.setSelected(gripper.getSoftwareLimitReached());
                // Shows the command-received toggle as read, without interpreting it.
                cmdToggle.setSelected(gripper.getCommandReceivedToggle());
                // The Success button reflects whether the last command was processed.
                success.setSelected(gripper.getCommandProcessed());
                wpPreGripStarted.setSelected(gripper.getPreGripStarted());
                posReached.setSelected(gripper.getPositionReached());
                workPieceLost.setSelected(gripper.getWorkpieceLost());
                workPieceGripped.setSelected(gripper.getWorkpieceGripped());
                // The Brake Set button reflects the brake-engaged bit.
                brakeSet.setSelected(gripper.getBrakeEngaged());
                wrongWorkpieceGripped.setSelected(gripper.getWrongWorkpieceGripped());
                workPieceNotDetected.setSelected(gripper.getNoWorkpieceDetected());
                notFeasible.setSelected(gripper.notFeasible());
                // Warning and error are numeric codes; any positive code turns the button on, and
                // zero or below leaves it off.
                warning.setSelected(gripper.getWarning() > 0);
                error.setSelected(gripper.getError() > 0);
            } catch (Exception ignored) {

            }
        });

    }
}
