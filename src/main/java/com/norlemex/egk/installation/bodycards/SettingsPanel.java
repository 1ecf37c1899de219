/*
 * Builds the installation settings screen for one or two grippers. The header holds the gripper
 * radio buttons, a help button and a logo. The body holds an editable parameter block and a
 * status-bit block, and the footer holds a status bar. Pressing a parameter field opens a numeric
 * keypad whose allowed range comes from the selected gripper's current parameters. On OK the value
 * goes to that gripper's parameter cache writer, and the parameters the writer returns refresh all
 * eight fields on the Swing thread. The selected gripper index lives in the contribution and is
 * re-read at each use.
 */
package com.norlemex.egk.installation.bodycards;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.common.Util;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.BksParametersCache;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.installation.UpdatableComponent;
import com.norlemex.egk.installation.UpdatableConfiguration;
import com.norlemex.egk.status.InstallationStatusBar;
import com.norlemex.egk.status.StatusBar;
import com.norlemex.egk.style.Style;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Refreshed from outside through updateComponent (status bits and parameters) and
 * configurationChanged (gripper selection and parameters); both skip the blocks when the gripper
 * manager holds no grippers.
 */
public class SettingsPanel extends JPanel implements UpdatableComponent<EgkInstallationNodeContribution>, UpdatableConfiguration<EgkInstallationNodeContribution> {
    private EgkInstallationNodeContribution contribution;
    /**
     * Shown only when the gripper manager holds more than one gripper.
     */
    private JPanel gripperSelection;
    private StatusBlock statusBlock;
    private SettingsBlock settingsBlock;
    private JRadioButton rbGripperOne;
    private JRadioButton rbGripperTwo;
    private JButton btnHelp;
    private HelpPopUp helpPopUp;

    /**
     * Eight parameter fields in three sections (Stroke, Grip, Release); each field keeps its own
     * range function and writer, and all share the same refresh path.
     */
    private class SettingsBlock extends JPanel implements UpdatableConfiguration<EgkInstallationNodeContribution> {
        private EgkInstallationNodeContribution contribution;
        private JTextField tfMinPosition;
        private JTextField tfZeroOffset;
        private JTextField tfMaxPosition;
        private JTextField tfGripPreHoldTime;
        private JTextField tfGripPrePositionDelta;
        private JTextField tfGripPositionMargin;
        private JTextField tfWorkpieceLostDistance;
        private JTextField tfWorkpieceReleaseDistance;

        /*
        Added before the float-to-int cast so that rounding errors don't truncate the value.
        */
        private static final float INT_CAST_BIAS = 0.01f;

        SettingsBlock(EgkInstallationNodeContribution contribution) {
            this.contribution = contribution;

            // Column 1 holds labels, column 2 the right-aligned fields (165 wide) and column 3 the
            // units; rows 1-4 are Stroke, 5-9 Grip and 10-11 Release, with 10-pixel gaps between
            // the sections.
            setLayout(new MigLayout(
                    "fill",
                    "5[5][]20[align right, 165][][5]5",
                    "5[5][][][][]10[][][][][]10[][][5]5"));

            Dimension tfSize = new Dimension(82,30);

            tfMinPosition = createMinPositionTextField(tfSize);
            tfZeroOffset = createZeroOffsetTextField(tfSize);
            tfMaxPosition = createMaxPositionTextField(tfSize);
            tfGripPreHoldTime = createGripPreHoldTimeTextField(tfSize);
            tfGripPrePositionDelta = createGripPrePositionDeltaTextField(tfSize);
            tfGripPositionMargin = createGripPositionMarginTextField(tfSize);
            tfWorkpieceLostDistance = createWorkpieceLostDistanceTextField(tfSize);
            tfWorkpieceReleaseDistance = createWorkpieceReleaseDistanceTextField(tfSize);

            add(createBlueLabelJPanel("Stroke"), "cell 1 1, span 3, growx");
            add(new JLabel("Min Position"), "cell 1 2");
            add(tfMinPosition, "cell 2 2");
            add(new JLabel("mm"), "cell 3 2");
            add(new JLabel("Zero Offset"), "cell 1 3");
            add(tfZeroOffset, "cell 2 3");
            add(new JLabel("mm"), "cell 3 3");
            add(new JLabel("Max Position"), "cell 1 4");
            add(tfMaxPosition, "cell 2 4");
            add(new JLabel("mm"), "cell 3 4");

            add(createBlueLabelJPanel("Grip"), "cell 1 5, span 3, growx ");
            add(new JLabel("Grip PreHold Time"), "cell 1 6");
            add(tfGripPreHoldTime, "cell 2 6");
            add(new JLabel("s"), "cell 3 6");
            add(new JLabel("Grip PrePosition Delta"), "cell 1 7");
            add(tfGripPrePositionDelta, "cell 2 7");
            add(new JLabel("mm"), "cell 3 7");
            add(new JLabel("Grip Position Margin"), "cell 1 8");
            add(tfGripPositionMargin, "cell 2 8");
            add(new JLabel("mm"), "cell 3 8");
            add(new JLabel("Workpiece Lost Distance"), "cell 1 9");
            add(tfWorkpieceLostDistance, "cell 2 9");
            add(new JLabel("mm"), "cell 3 9");

            add(createBlueLabelJPanel("Release"), "cell 1 10, span 3, growx");
            add(new JLabel("Workpiece Release Distance"), "cell 1 11");
            add(tfWorkpieceReleaseDistance, "cell 2 11");
            add(new JLabel("mm"), "cell 3 11");
        }

        private JTextField createMinPositionTextField(Dimension tfSize) {

            // The range is shifted by the current zero offset; with offset 2 and a base range of 0
            // to 50 the keypad accepts 2 to 51, one less than the shifted base maximum.
            return createFloatTextField(tfSize,
                    params -> params.getZeroPositionOffset() + params.getModuleType().getParameterRange().getMinPositionBase().getMin(),
                    params -> params.getZeroPositionOffset() + params.getModuleType().getParameterRange().getMinPositionBase().getMax() - 1.0f,
                    (cache, value) -> cache.createFutureWriterMinPosition(value));
        }

        private JTextField createZeroOffsetTextField(Dimension tfSize) {

            return createFloatTextField(tfSize,
                    params -> params.getModuleType().getParameterRange().getZeroPositionOffset().getMin(),
                    params -> params.getModuleType().getParameterRange().getZeroPositionOffset().getMax(),
                    (cache, value) -> cache.createFutureWriterZeroOffset(value));
        }

        private JTextField createMaxPositionTextField(Dimension tfSize) {

            // Mirror of the min-position range, raised by one at the bottom; with offset 2 and a
            // base range of 10 to 60 it accepts 13 to 62.
            return createFloatTextField(tfSize,
                    params -> params.getZeroPositionOffset() + params.getModuleType().getParameterRange().getMaxPositionBase().getMin() + 1.0f,
                    params -> params.getZeroPositionOffset() + params.getModuleType().getParameterRange().getMaxPositionBase().getMax(),
                    (cache, value) -> cache.createFutureWriterMaxPosition(value));
        }

        private JTextField createGripPreHoldTimeTextField(Dimension tfSize) {

            // The device value is in milliseconds and the field in seconds, so the range divides
            // by 1000 and the writer multiplies back; the bias keeps a product such as 299.99997
            // from truncating to 299 (it becomes 300.00997, cast to 300).
            return createFloatTextField(tfSize,
                    params -> params.getModuleType().getParameterRange().getGripPreHoldTime().getMin() / 1000.0f,
                    params -> params.getModuleType().getParameterRange().getGripPreHoldTime().getMax() / 1000.0f,
                    (cache, value) -> cache.createFutureWriterGripPreHoldTime((int)((value * 1000.0f) + INT_CAST_BIAS)));
        }

        private JTextField createGripPrePositionDeltaTextField(Dimension tfSize) {

            return createFloatTextField(tfSize,
                    params -> params.getModuleType().getParameterRange().getGripPrePositionDelta().getMin(),
                    params -> params.getModuleType().getParameterRange().getGripPrePositionDelta().getMax(),
                    (cache, value) -> cache.createFutureWriterGripPrePositionDelta(value));
        }

        private JTextField createGripPositionMarginTextField(Dimension tfSize) {

            return createFloatTextField(tfSize,
                    params -> params.getModuleType().getParameterRange().getGripPositionMargin().getMin(),
                    params -> params.getModuleType().getParameterRange().getGripPositionMargin().getMax(),
                    (cache, value) -> cache.createFutureWriterGripPositionMargin(value));
        }

        private JTextField createWorkpieceLostDistanceTextField(Dimension tfSize) {

            return createFloatTextField(tfSize,
                    params -> params.getModuleType().getParameterRange().getWorkpieceLostDistance().getMin(),
                    params -> params.getModuleType().getParameterRange().getWorkpieceLostDistance().getMax(),
                    (cache, value) -> cache.createFutureWriterWorkpieceLostDistance(value));
        }

        private JTextField createWorkpieceReleaseDistanceTextField(Dimension tfSize) {

            // The release-distance field takes its range from the workpiece release delta limits.
            return createFloatTextField(tfSize,
                    params -> params.getModuleType().getParameterRange().getWorkpieceReleaseDelta().getMin(),
                    params -> params.getModuleType().getParameterRange().getWorkpieceReleaseDelta().getMax(),
                    (cache, value) -> cache.createFutureWriterWorkpieceReleaseDistance(value));
        }

        /**
         * Rounds to 1/precision via Math.round on value * precision; with 12.34f and 10 it rounds
         * 123.4 to 123 and returns 12.3.
         */
        private double floatToDoubleRoundOffError(float value, int precision) {

            return (double)Math.round(value * precision) / precision;
        }

        private JPanel createBlueLabelJPanel(String string) {
            JPanel panel = new JPanel();
            panel.setLayout(new MigLayout(
                    "fill",
                    "5[grow][grow]0",
                    "2[]2"));

            panel.setBackground(Style.LIGHT_BLUE);

            JLabel label = new JLabel(string);
            Font font = new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize());
            label.setFont(font);
            panel.add(label, "cell 0 0, growx, alignx left, aligny center");
            return panel;
        }

        /**
         * getMin and getMax may throw, which is why they are checked functions; write turns the
         * gripper's cache and the entered value into a future of the updated parameters.
         */
        private JTextField createFloatTextField(Dimension dimension, Util.CheckedFunction<BksParameters, Float> getMin, Util.CheckedFunction<BksParameters, Float> getMax, BiFunction<BksParametersCache, Float, CompletableFuture<BksParameters>> write) {
            JTextField tf = new JTextField();
            tf.setPreferredSize(dimension);
            tf.setHorizontalAlignment(SwingConstants.RIGHT);
            tf.addMouseListener(createMouseAdapterFloat(   //Number input pad
                    tf,
                    future -> {
                        InputValidationFactory factory = contribution.getInputValidationFactory();

                        // Fallback range, kept when the parameters do not arrive in time or a
                        // range getter throws.
                        InputValidator<Double> iv = factory.createDoubleRangeValidator(-200, 200);

                        try {
                            // This blocks the calling thread until the parameters arrive, for at most
                            // a second.
                            BksParameters params = future.get(1, TimeUnit.SECONDS);
                            // Bounds are rounded to one decimal to match the shown precision; a
                            // minimum of 0.26 becomes 0.3.
                            iv = factory.createDoubleRangeValidator(floatToDoubleRoundOffError(getMin.apply(params), 10), floatToDoubleRoundOffError(getMax.apply(params), 10));
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag; the keypad then uses the fallback
                            // range.
                            Thread.currentThread().interrupt();
                        } catch (Exception ignored) {

                        }

                        return iv;
                    },
                    value -> {
                        // The value is rounded to one decimal before writing (12.34 becomes 12.3),
                        // and the future the writer returns drives the field refresh once it
                        // completes.
                        updateSettings(write.apply(          //Apply changed value to Settings
                                contribution.getGripperManager().getGripperParametersCache(contribution.getSelectedGripper()),
                                (float)floatToDoubleRoundOffError(value, 10)));

                        // Goes to standard output only.
                        System.out.println("Entered Value: " + value);
                    }));

            return tf;
        }

        /**
         * The validator and the consumer are supplied by createFloatTextField, so this adapter is
         * shared by all eight fields.
         */
        private MouseAdapter createMouseAdapterFloat(JTextField tf, Function<CompletableFuture<BksParameters>, InputValidator<Double>> validatorFunction, Consumer<Float> valueConsumer) {
            return new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    KeyboardNumberInput<Double> kni = contribution.getKeyboardInputFactory().createDoubleKeypadInput(); //Number input pad

                    // Fetched on every press, so the range follows whichever gripper is selected
                    // at that moment.
                    CompletableFuture<BksParameters> future = contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper());
                    InputValidator<Double> iv = validatorFunction.apply(future);
                    kni.setErrorValidator(iv);
                    // Relies on the field holding text that Double.parseDouble can read; on an
                    // empty field it throws NumberFormatException and no keypad is shown.
                    kni.setInitialValue(Double.parseDouble(tf.getText()));
                    kni.show(tf, new KeyboardInputCallback<Double> () {
                        @Override
                        public void onOk(Double value) {
                            // Only OK is handled; closing the keypad any other way leaves the
                            // field and the device unchanged.
                            valueConsumer.accept(value.floatValue());
                        }
                    });
                }
            };
        }

        @Override
        public void configurationChanged(EgkInstallationNodeContribution contribution) {
            // Also called from the outer panel on every update and configuration change.
            CompletableFuture<BksParameters> future = contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper());
            updateSettings(future);
        }

        /**
         * Does nothing when the future fails or yields null, so the fields keep their previous
         * text.
         */
        private void updateSettings(CompletableFuture<BksParameters> future) {
            future.whenComplete((params, ex) -> {
                if (ex != null || params == null) {
                    return;
                }

                // Field text is set on the Swing event thread because whenComplete may run on
                // whatever thread completes the future.
                SwingUtilities.invokeLater(() -> {
                    try {
                        // Locale.ROOT always writes a period as the decimal separator, which
                        // Double.parseDouble in the mouse handler can read back.
                        tfMinPosition.setText(String.format(Locale.ROOT, "%.1f", params.getMinPosition()));
                        tfZeroOffset.setText(String.format(Locale.ROOT, "%.1f", params.getZeroPositionOffset()));
                        tfMaxPosition.setText(String.format(Locale.ROOT, "%.1f", params.getMaxPosition()));
                        // Milliseconds shown as seconds: 1500 becomes "1.5".
                        tfGripPreHoldTime.setText(String.format(Locale.ROOT, "%.1f", params.getGripPreHoldTime() / 1000.0f));
                        tfGripPrePositionDelta.setText(String.format(Locale.ROOT, "%.1f", params.getGripPrePositionDelta()));
                        tfGripPositionMargin.setText(String.format(Locale.ROOT, "%.1f", params.getGripPositionMargin()));
                        tfWorkpieceLostDistance.setText(String.format(Locale.ROOT, "%.1f", params.getWorkpieceLostDistance()));
                        tfWorkpieceReleaseDistance.setText(String.format(Locale.ROOT, "%.1f", params.getWorkpieceReleaseDelta()));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } catch (Exception ignored) {

                    }
                });
            });
        }
    }

    /**
     * The status bar is built before the body but added after it; its three suppliers read the
     * selected gripper on each call, so the bar follows gripper switches.
     */
    public SettingsPanel(EgkInstallationNodeContribution contribution) {
        setLayout(new MigLayout("fill", "[grow]", "[grow]"));
        this.contribution = contribution;
        add(createHeaderPanel(), "dock north");
        StatusBar bar = new InstallationStatusBar(
                () -> contribution.getGripper(contribution.getSelectedGripper()),
                () -> contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()),
                () -> contribution.isToolIOAvailable(),
                Style.WHITE);
        // Hands the bar to the contribution, which keeps it in its list of status bars.
        contribution.addStatusBarToList(bar);
        add(createBodyPanel(), "span, growx");
        add(createFooterPanel(bar), "dock south");
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel();

        // Column 0 holds the gripper selection, column 1 grows to push the help button (column 2)
        // and logo (column 3) to the right.
        panel.setLayout(new MigLayout(
                "fillx",
                "24[]0[grow]0[]0[]17",
                "2[70]0"));

        gripperSelection = createGripperSelectionPanel();
        panel.add(gripperSelection, "cell 0 0");

        JPanel helpPanel = createHelpPanel();
        panel.add(helpPanel, "cell 2 0");

        JLabel eastImg = new JLabel(EgkImages.getInstance().getInstallationNodeLogo());
        panel.add(eastImg, "cell 3 0");

        return panel;
    }

    private JPanel createHelpPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new MigLayout(
                "fillx",
                "[grow][][grow]"));

        btnHelp = new JButton();
        btnHelp.setBorderPainted(false);
        btnHelp.setBorder(null);
        btnHelp.setLayout(new MigLayout("", "0[]0", ""));
        btnHelp.add(new JLabel(EgkImages.getInstance().getHelpIcon()), "cell 0 0");
        // Each click opens a new help popup on the settings page.
        btnHelp.addActionListener(e -> {
            HelpAction(SettingsPanel.this);
        });

        btnHelp.setEnabled(true);

        panel.add(btnHelp, "cell 1 0");

        return panel;
    }

    private JPanel createGripperSelectionPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new MigLayout(
                "",
                "0[]10[]0",
                "[]"));

        // Gripper 1 starts selected, matching index 0.
        rbGripperOne = new JRadioButton("Gripper 1");
        rbGripperOne.setSelected(true);
        rbGripperTwo = new JRadioButton("Gripper 2");

        // The group keeps exactly one of the two buttons selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbGripperOne);
        bg.add(rbGripperTwo);

        // Radio buttons map to gripper indexes 0 and 1 in the contribution.
        rbGripperOne.addActionListener(e -> contribution.setSelectedGripper(0));
        rbGripperTwo.addActionListener(e -> contribution.setSelectedGripper(1));

        panel.add(rbGripperOne, "cell 0 0");
        panel.add(rbGripperTwo, "cell 1 0");

        return panel;
    }

    /**
     * Creates a fresh popup each time and replaces the stored reference.
     */
    public void HelpAction(JComponent parent) {
        helpPopUp = new HelpPopUp(parent);
        helpPopUp.startPopup(HelpPopUp.HelpWindow.SETTINGS);
    }

    private JPanel createFooterPanel(JPanel bar) {
        JPanel panel = new JPanel();

        panel.setLayout(new MigLayout(
                "fillx",
                "30[grow]17",
                "0[]0"));

        // A separator is docked above the status bar inside a padded panel.
        JPanel barPanel = new JPanel(new MigLayout("al center center", "5[grow]5", "0[]0"));
        barPanel.add(new JSeparator(), "dock north");
        barPanel.add(bar, "growx");
        panel.add(barPanel, "cell 0 0, growx");

        return panel;
    }

    private JPanel createBodyPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout(
                "fill",
                "14[center]10[grow]10[center]7",
                "14[center]"));

        // Parameter block in cell 0, status bits right-aligned in cell 1.
        panel.add(createSettingsPanel(), "cell 0 0, growx");
        panel.add(createStatusBlockPanel(), "cell 1 0, alignx right, aligny center");
        return panel;
    }

    private JPanel createSettingsPanel() {
        settingsBlock = new SettingsBlock(contribution);
        return settingsBlock;
    }

    private JPanel createStatusBlockPanel() {
        statusBlock = new StatusBlock();
        return statusBlock;
    }

    @Override
    public void updateComponent(EgkInstallationNodeContribution contribution) {
        // Visibility is set later on the Swing thread, while the refresh below runs at once on the
        // calling thread.
        SwingUtilities.invokeLater(() -> gripperSelection.setVisible(contribution.getGripperManager().size() > 1));

        // With no grippers both blocks are left as they are, since no selected gripper can be
        // read.
        if(contribution.getGripperManager().size() != 0) {
            statusBlock.updateComponent(contribution);
            settingsBlock.configurationChanged(contribution);
        }
    }

    @Override
    public void configurationChanged(EgkInstallationNodeContribution configuration) {
        // Visibility and radio state come from the stored contribution, while the parameter
        // refresh below uses the passed configuration. With two grippers and index 0, Gripper 1 is
        // selected; with index 1, Gripper 2; with one gripper the panel is hidden, so its radio
        // state is not shown.
        gripperSelection.setVisible(contribution.getGripperManager().size() > 1);
        if (contribution.getGripperManager().size() > 1 && contribution.getSelectedGripper() == 0) {
            rbGripperOne.setSelected(true);
        } else {
            rbGripperTwo.setSelected(true);
        }

        // Same guard as updateComponent: no refresh without at least one gripper.
        if(configuration.getGripperManager().size() != 0) {
            settingsBlock.configurationChanged(configuration);
        }
    }
}
