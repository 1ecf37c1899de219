/*
 * Editor card for an acknowledge node: a pair of gripper radio buttons, hidden by default, and an
 * Execute button. Button clicks are forwarded through the provider to the current program
 * contribution's acknowledge node. Shown values come from outside:
 * AcknowledgeNodeContribution.openView calls setSelectedGripper and then initializeView, both on
 * the Swing thread. Execute runs the node's action on the installation's executor, so the UI
 * thread never waits on the gripper.
 */
package com.norlemex.egk.program.node.acknowledge;

import com.norlemex.egk.installation.Gripper;
import com.norlemex.egk.program.EgkProgramNodeContribution;
import com.norlemex.egk.program.node.NodeCard;
import com.ur.urcap.api.contribution.ContributionProvider;

import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AcknowledgeNodeCard extends NodeCard {

    /**
     * Read at click time rather than at construction, so each event reaches whatever contribution
     * is current then.
     */
    private ContributionProvider<EgkProgramNodeContribution> provider;
    private JRadioButton rbGripperOne;
    private JRadioButton rbGripperTwo;

    public AcknowledgeNodeCard(ContributionProvider<EgkProgramNodeContribution> provider) {
        this.provider = provider;
        // This also creates the radio buttons; setSelectedGripper and initializeView need them to
        // exist.
        super.initCard();
    }

    @Override
    protected JPanel createNodePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[center]10[][]", "[][bottom][]"));

        panel.add(createGripperSelectionPanel(), "cell 0 0");

        return panel;
    }

    @Override
    protected JPanel createPropertiesPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[grow]", "10[][]"));

        panel.add(new JSeparator(), "dock north, grow");

        return panel;
    }

    private JPanel createGripperSelectionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        rbGripperOne = new JRadioButton("Gripper 1");
        rbGripperTwo = new JRadioButton("Gripper 2");
        // Both stay hidden until initializeView decides, from the gripper count, whether a choice
        // is offered.
        rbGripperOne.setVisible(false);
        rbGripperTwo.setVisible(false);
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbGripperOne);
        bg.add(rbGripperTwo);

        // Selecting through the group deselects the other button, so exactly one is on at a time.
        rbGripperOne.setSelected(true); // default

        panel.add(rbGripperOne, "cell 0 0");
        panel.add(rbGripperTwo, "cell 1 0");

        rbGripperOne.addActionListener(e -> provider.get().getAcknowledgeNodeContribution()
                .onRadioBtnGripperOneSelected());
        rbGripperTwo.addActionListener(e -> provider.get().getAcknowledgeNodeContribution()
                .onRadioBtnGripperTwoSelected());
        return panel;
    }

    private void setGripperSelectionVisible(boolean visible) {
        rbGripperOne.setVisible(visible);
        rbGripperTwo.setVisible(visible);
    }

    public void setSelectedGripper(Gripper gripper) {
        // Queued on the Swing thread because callers may be off it. Any value other than ONE or
        // TWO falls back to gripper one.
        SwingUtilities.invokeLater(() -> {
            switch (gripper) {
                case ONE:
                    rbGripperOne.setSelected(true);
                    break;
                case TWO:
                    rbGripperTwo.setSelected(true);
                    break;
                default:
                    rbGripperOne.setSelected(true);
            }
        });
    }

    @Override
    public JComponent getStatusControlsComponent() {
        // A new panel and button are built on each call, so each caller gets its own Execute
        // control.
        JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));

        JButton btn = new JButton("Execute");
        btn.addActionListener(e -> {
            // Disabled until the action finishes, whether it succeeded or failed, so clicks cannot
            // start overlapping runs.
            btn.setEnabled(false);
            // The completion callback may run on a pool thread, so re-enabling is handed back to
            // the Swing thread.
            CompletableFuture.runAsync(() -> provider.get().executeAction(),
                    provider.get().getInstallationNodeContribution().getExecutor())
                    .whenCompleteAsync((result, error) -> SwingUtilities.invokeLater(() -> btn.setEnabled(true)));
        });

        panel.add(btn, "cell 0 0, growx");
        return panel;
    }

    public void initializeView(AcknowledgeNodeContribution contribution) {
        // With two grippers the buttons show whatever the selection is. With one gripper they show
        // only when the selected gripper's id is above zero.
        setGripperSelectionVisible(contribution.getNumGrippers() > 1 || contribution.getSelectedGripperIndex() > 0);
    }
}
