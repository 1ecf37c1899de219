/*
 * Builds the Swing card for a stop node: gripper choice, wait and brake checkboxes, a Stop/Fast
 * Stop choice with a matching description, and an Execute button. Every control forwards its
 * change to the node's StopNodeContribution, fetched anew through the provider on each event. The
 * set… methods push stored values back into the controls on the event thread. updateGripCard then
 * adjusts gripper and brake visibility from the contribution, and for fast stop it forces the
 * brake on and writes that choice back.
 */
package com.norlemex.egk.program.node.stop;

import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.installation.Gripper;
import com.norlemex.egk.program.CheckBoxStatus;
import com.norlemex.egk.program.EgkProgramNodeContribution;
import com.norlemex.egk.program.node.NodeCard;
import com.ur.urcap.api.contribution.ContributionProvider;

import java.awt.CardLayout;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class StopNodeCard extends NodeCard {

    private ContributionProvider<EgkProgramNodeContribution> provider;

    private JRadioButton rbGripperOne, rbGripperTwo;
    private JCheckBox cbWait, cbBrake;
    private JRadioButton rbStop, rbFastStop;
    private JPanel descriptionCards;

    /**
     * The provider is assigned before initCard, and the listeners built by the panel methods read
     * it through this field when they fire.
     */
    public StopNodeCard(ContributionProvider<EgkProgramNodeContribution> provider) {
        this.provider = provider;
        super.initCard();
    }

    @Override
    protected JPanel createNodePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("",
                "[center]10[][]",
                "[][bottom][]"));

        panel.add(createGripperSelectionPanel(), "cell 0 0");
        panel.add(createCheckBoxPanel(), "cell 1 1");

        return panel;
    }

    @Override
    protected JPanel createPropertiesPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("",
                "[grow][grow][grow]",
                "10[][grow]"));

        panel.add(new JSeparator(), "dock north, grow");
        panel.add(createStopTypePanel(), "cell 1 0, center");
        panel.add(createDescriptionPanel(), "cell 0 1, span 3 1, grow");

        return panel;
    }

    private JPanel createGripperSelectionPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        rbGripperOne = new JRadioButton("Gripper 1");
        rbGripperTwo = new JRadioButton("Gripper 2");
        // Hidden until updateGripCard finds more than one gripper or a selected gripper id above
        // 0.
        rbGripperOne.setVisible(false);
        rbGripperTwo.setVisible(false);

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbGripperOne);
        bg.add(rbGripperTwo);

        panel.add(rbGripperOne, "cell 0 0");
        panel.add(rbGripperTwo, "cell 1 0");

        rbGripperOne.addActionListener(e -> {
            provider.get().getStopNodeContribution().onRadioBtnGripperOneSelected();
            updateGripCard(provider.get().getStopNodeContribution());
        });
        rbGripperTwo.addActionListener(e -> {
            provider.get().getStopNodeContribution().onRadioBtnGripperTwoSelected();
            updateGripCard(provider.get().getStopNodeContribution());
        });

        return panel;
    }

    private JPanel createCheckBoxPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[]", "10[][]"));

        cbWait = new JCheckBox("Wait until Complete");
        cbBrake = new JCheckBox("Set Brake");

        cbWait.addActionListener(e -> {
            if (cbWait.isSelected())
                provider.get().getStopNodeContribution().onCheckBoxWaitChange(CheckBoxStatus.CHECKED);

            else provider.get().getStopNodeContribution().onCheckBoxWaitChange(CheckBoxStatus.UNCHECKED);
        });

        cbBrake.addActionListener(e -> {
            if (cbBrake.isSelected())
                provider.get().getStopNodeContribution().onCheckBoxBrakeChange(CheckBoxStatus.CHECKED);
            else
                provider.get().getStopNodeContribution().onCheckBoxBrakeChange(CheckBoxStatus.UNCHECKED);
        });

        panel.add(cbWait, "cell 0 0");
        panel.add(cbBrake, "cell 0 1");

        return panel;
    }

    private JPanel createStopTypePanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        rbStop = new JRadioButton("Stop");
        rbFastStop = new JRadioButton("Fast Stop");

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbStop);
        bg.add(rbFastStop);

        panel.add(rbStop, "cell 0 0");
        panel.add(rbFastStop, "cell 1 0");

        // Each choice both reports to the contribution and swaps the description card; the brake
        // forcing for fast stop only shows up on a later updateGripCard.
        rbStop.addActionListener(e -> {
            provider.get().getStopNodeContribution().onRadioBtnStopSelected();
            showDescription(StopType.STOP);
        });

        rbFastStop.addActionListener(e -> {
            provider.get().getStopNodeContribution().onRadioBtnFastStopSelected();
            showDescription(StopType.FAST_STOP);
        });

        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[grow]0", "0[]0"));

        final JTextArea stopDescription = UiComponentFactory.createTextArea("The gripper comes to a controlled standstill. The gripper maintains the force " +
                "provided in the previous command.");
        final JTextArea fastStopDescription = UiComponentFactory.createTextArea("The power to the actuator is interrupted immediately. The gripper is stopped " +
                "without a controlled standstill.");

        descriptionCards = new JPanel(new CardLayout());

        final JPanel stopCard = new JPanel(new MigLayout("", "0[grow]0", "0[]0"));
        final JPanel fastStopCard = new JPanel(new MigLayout("", "0[grow]0", "0[]0"));

        stopCard.add(stopDescription, "grow");
        fastStopCard.add(fastStopDescription, "grow");

        // The card names are StopType.toString(), the same key showDescription passes to
        // CardLayout.show, so the two must stay in step.
        descriptionCards.add(stopCard, StopType.STOP.toString());
        descriptionCards.add(fastStopCard, StopType.FAST_STOP.toString());

        panel.add(descriptionCards, "grow");

        return panel;
    }

    /**
     * Deferred to the event thread because it is also called from setSelectedStopType's own
     * invokeLater and from listeners.
     */
    private void showDescription(StopType stopType){
        SwingUtilities.invokeLater(()->{
            final CardLayout cl = (CardLayout)(descriptionCards.getLayout());
            cl.show(descriptionCards, stopType.toString());
        });
    }

    private void setGripperSelectionVisible(boolean visible){
        rbGripperOne.setVisible(visible);
        rbGripperTwo.setVisible(visible);
    }

    public void setSelectedGripper(Gripper gripper){
        SwingUtilities.invokeLater(()->{
            switch (gripper){
                case ONE:
                    rbGripperOne.setSelected(true);
                    break;
                case TWO:
                    rbGripperTwo.setSelected(true);
                    break;
                // Anything other than TWO selects gripper one, so the group always ends with one
                // button selected.
                default:
                    rbGripperOne.setSelected(true);
                    break;
            }
        });
    }

    public void setWaitUntilComplete(CheckBoxStatus status){
        SwingUtilities.invokeLater(()-> cbWait.setSelected(status == CheckBoxStatus.CHECKED));
    }

    public void setBrakeCheckbox(CheckBoxStatus status){
        SwingUtilities.invokeLater(()-> cbBrake.setSelected(status == CheckBoxStatus.CHECKED));
    }

    /**
     * setSelected on a radio button fires no ActionListener, so the description is switched here
     * explicitly; any type other than FAST_STOP selects Stop.
     */
    public void setSelectedStopType(StopType stopType){
        SwingUtilities.invokeLater(()->{
            switch (stopType){
                case FAST_STOP:
                    rbFastStop.setSelected(true);
                    showDescription(stopType);
                    break;
                default:
                    rbStop.setSelected(true);
                    showDescription(stopType);
                    break;
            }
        });
    }

    @Override
    public JComponent getStatusControlsComponent() {
        JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));

        JButton btn = new JButton("Execute");
        // The button stays disabled while the action runs on the installation's executor, which
        // keeps a second press from starting an overlapping execution.
        btn.addActionListener(e -> {
            btn.setEnabled(false);
            CompletableFuture.runAsync(() -> provider.get().executeAction(), provider.get().getInstallationNodeContribution().getExecutor())
                    // Re-enable the button once the action has completed.
                    .whenCompleteAsync((result, error) -> SwingUtilities.invokeLater(() -> btn.setEnabled(true)));
        });

        panel.add(btn, "cell 0 0, growx");

        return panel;
    }



    /**
     * Reads gripper count, brake availability and stop type from the contribution and writes any
     * forced brake state back, so the stored brake matches the checkbox. Any exception stops the
     * update where it occurred and is discarded.
     */
    public void updateGripCard(StopNodeContribution contribution){
        try {
            setGripperSelectionVisible(contribution.getNumGrippers() > 1 || contribution.getSelectedGripperIndex() > 0);

            if (contribution.isBrakeAvailable()) {
                cbBrake.setSelected(contribution.isBrakeChecked());
                cbBrake.setVisible(true);
                cbBrake.setEnabled(true);

                // Fast stop forces the brake on
                if(contribution.isFastStopSelected()){
                    cbBrake.setSelected(true);
                    cbBrake.setVisible(true);
                    cbBrake.setEnabled(false);
                    contribution.onCheckBoxBrakeChange(CheckBoxStatus.CHECKED);
                }

            } else {
                // A module without a brake gets an unchecked, hidden box, and the stored value is
                // cleared to match.
                cbBrake.setSelected(false);
                cbBrake.setVisible(false);
                cbBrake.setEnabled(false);
                contribution.onCheckBoxBrakeChange(CheckBoxStatus.UNCHECKED);
            }

            updateView();
        }catch (Exception ex){

        }
    }

    /**
     * Visibility changes alter the layout, so the panel must be revalidated before repainting.
     */
    private void updateView(){
        this.revalidate();
        this.repaint();
    }
}
