/*
 * Builds the Swing editor for a release program node. It holds a gripper choice, outer and inner
 * direction toggles, wait and brake check boxes, and a distance row made of a slider, a text field
 * and minus and plus buttons. Each user action goes to the release node contribution, which is
 * fetched from the provider at event time. The public setters and updateGripCard push contribution
 * state back into the widgets, mostly through invokeLater. The slider holds distance in tenths of
 * a millimetre, while the text and the contribution use millimetres as a float.
 */
package com.norlemex.egk.program.node.release;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.MouseReleaseListener;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.installation.Gripper;
import com.norlemex.egk.installation.GripperDirection;
import com.norlemex.egk.program.CheckBoxStatus;
import com.norlemex.egk.program.EgkProgramNodeContribution;
import com.norlemex.egk.program.node.NodeCard;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ReleaseNodeCard extends NodeCard {

    /**
     * Every listener calls get() when it fires instead of caching the contribution, so it always
     * acts on whatever contribution the provider currently returns. Being transient, the field is
     * left out of Java serialization.
     */
    private transient ContributionProvider<EgkProgramNodeContribution> provider;

    // Gripper selection
    private JRadioButton rbGripperOne;
    private JRadioButton rbGripperTwo;

    // Gripper direction
    private JToggleButton tbOuter;
    private JToggleButton tbInner;

    private JCheckBox cbWait;
    private JCheckBox cbBrake;

    public ReleaseNodeCard(ContributionProvider<EgkProgramNodeContribution> provider) {
        // The provider is assigned before the card is initialised, so it is already non-null while
        // the card is being set up.
        this.provider = provider;
        super.initCard();
    }

    @Override
    protected JPanel createNodePanel() {

        JPanel panel = new JPanel();
        // The direction panel spans rows 1 and 2 of column 0, and the check box panel takes column
        // 1 across all three rows.
        panel.setLayout(new MigLayout("", "[center]10[][]", "[][bottom][]"));
        panel.add(createGripperSelectionPanel(), "cell 0 0");
        panel.add(createDirectionPanel(), "cell 0 1, span 1 2 ");
        panel.add(createCheckBoxPanel(), "cell 1 0, span 1 3");

        return panel;
    }

    @Override
    protected JPanel createPropertiesPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[grow]", "10[][]"));
        panel.add(new JSeparator(), "dock north, grow");
        panel.add(new JLabel("Parameters"), "cell 0 0");
        panel.add(createSliderPanel(), "cell 0 1, grow");

        return panel;
    }

    private JPanel createGripperSelectionPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));
        rbGripperOne = new JRadioButton("Gripper 1");
        rbGripperTwo = new JRadioButton("Gripper 2");

        // Default
        rbGripperOne.setVisible(false);
        rbGripperTwo.setVisible(false);

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbGripperOne);
        bg.add(rbGripperTwo);
        // The group makes the two buttons exclusive, with Gripper 1 as the initial choice.
        rbGripperOne.setSelected(true);

        panel.add(rbGripperOne, "cell 0 0");
        panel.add(rbGripperTwo, "cell 1 0");

        // The contribution is switched first. updateGripCard then reloads direction, brake, wait
        // and the distance range for the newly selected gripper.
        rbGripperOne.addActionListener(e -> {
            provider.get().getReleaseNodeContribution().onRadioBtnGripperOneSelected();
            updateGripCard(provider.get().getReleaseNodeContribution());
        });
        rbGripperTwo.addActionListener(e -> {
            provider.get().getReleaseNodeContribution().onRadioBtnGripperTwoSelected();
            updateGripCard(provider.get().getReleaseNodeContribution());
        });

        return panel;
    }

    private JPanel createDirectionPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));
        // Both direction toggles share this 100 by 50 size.
        Dimension size = new Dimension(100, 50);

        // The toggle has no text of its own. A BorderLayout places the icon label north and the
        // caption label south inside the button.
        tbOuter = UiComponentFactory.createToggleButton("");
        JLabel lblTextOuter = new JLabel("Outside", SwingConstants.CENTER);
        JLabel lblIconOuter = new JLabel(EgkImages.getInstance().getReleaseOuterIcon(),
                SwingConstants.CENTER);
        tbOuter.setLayout(new BorderLayout());
        tbOuter.add(lblTextOuter, BorderLayout.SOUTH);
        tbOuter.add(lblIconOuter, BorderLayout.NORTH);
        tbOuter.setPreferredSize(size);
        tbOuter.setSize(tbOuter.getPreferredSize());

        tbInner = UiComponentFactory.createToggleButton("");
        JLabel lblTextInner = new JLabel("Inside", SwingConstants.CENTER);
        JLabel lblIconInner = new JLabel(EgkImages.getInstance().getReleaseInnerIcon(),
                SwingConstants.CENTER);
        tbInner.setLayout(new BorderLayout());
        tbInner.add(lblTextInner, BorderLayout.SOUTH);
        tbInner.add(lblIconInner, BorderLayout.NORTH);
        tbInner.setPreferredSize(size);
        tbInner.setSize(tbInner.getPreferredSize());

        // The group keeps the toggles exclusive but selects neither one. The selection comes later
        // from setSelectedDirection.
        ButtonGroup bg = new ButtonGroup();
        bg.add(tbInner);
        bg.add(tbOuter);

        tbOuter.addActionListener(e -> provider.get().getReleaseNodeContribution()
                .onToggleButtonOuterSelected());

        tbInner.addActionListener(e -> provider.get().getReleaseNodeContribution()
                .onToggleButtonInnerSelected());

        panel.add(tbOuter, "cell 0 0, grow");
        panel.add(tbInner, "cell 1 0, grow");

        return panel;
    }

    private JPanel createCheckBoxPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[]", "10[][]"));

        cbWait = new JCheckBox("Wait until Complete");
        cbBrake = new JCheckBox("Set Brake");

        // The Swing selection state is mapped to CheckBoxStatus before it is passed on. The brake
        // box below follows the same pattern.
        cbWait.addActionListener(e -> {
            if (cbWait.isSelected()) {
                provider.get().getReleaseNodeContribution().onCheckBoxWaitChange(
                        CheckBoxStatus.CHECKED);
            } else {
                provider.get().getReleaseNodeContribution().onCheckBoxWaitChange(
                        CheckBoxStatus.UNCHECKED);
            }
        });

        cbBrake.addActionListener(e -> {
            if (cbBrake.isSelected()) {
                provider.get().getReleaseNodeContribution().onCheckBoxBrakeChange(
                        CheckBoxStatus.CHECKED);
            } else {
                provider.get().getReleaseNodeContribution().onCheckBoxBrakeChange(
                        CheckBoxStatus.UNCHECKED);
            }
        });

        panel.add(cbWait, "cell 0 0");
        panel.add(cbBrake, "cell 0 1");

        return panel;
    }


    //
    // Release distance
    //

    private JComponent[] distanceComponents = new JComponent[6];

    private JSlider slDistance;
    private JTextField tfDistance;

    private static final int DEFAULT_MIN_DISTANCE = 1;
    private static final int DEFAULT_MAX_DISTANCE = 50;
    /**
     * The slider works in integer tenths. With the default range of 1 to 50 mm, the slider runs
     * from 10 to 500.
     */
    private static final int DISTANCE_SCALE = 10;       //scale for double values

    /**
     * This format gives one decimal place. Every use pairs it with Locale.ROOT, so the decimal
     * point is always a dot and the text can be parsed back.
     */
    private static final String DISTANCE_TEXT_FORMAT = "%.1f";

    private JPanel createSliderPanel() {

        // Panel with description.
        JPanel panel = new JPanel(
                new MigLayout("", "[left][][grow][][center][left]", "[center]"));

        // Distance
        JLabel lblDistance = new JLabel("Distance");
        // Each widget is stored in distanceComponents and also laid out in the columns declared
        // above: label, minus, growing slider, plus, text, unit.
        distanceComponents[0] = lblDistance;

        JButton btnMinusDistance = createDistanceMinusButton();
        distanceComponents[1] = btnMinusDistance;

        JButton btnPlusDistance = createDistancePlusButton();
        distanceComponents[2] = btnPlusDistance;

        slDistance = createDistanceSlider(DEFAULT_MIN_DISTANCE, DEFAULT_MAX_DISTANCE,
                DISTANCE_SCALE);
        distanceComponents[3] = slDistance;

        tfDistance = createDistanceTextField();
        distanceComponents[4] = tfDistance;

        Dimension tfSize = new Dimension(60, 30);
        tfDistance.setPreferredSize(tfSize);

        JLabel lblUnitPos = new JLabel("mm");
        distanceComponents[5] = lblUnitPos;

        panel.add(lblDistance, "cell 0 0");
        panel.add(btnMinusDistance, "cell 1 0");
        panel.add(slDistance, "cell 2 0, grow");
        panel.add(btnPlusDistance, "cell 3 0");
        panel.add(tfDistance, "cell 4 0");
        panel.add(lblUnitPos, "cell 5 0");

        return panel;
    }

    private JButton createDistanceMinusButton() {
        JButton btn = new JButton("-");

        btn.addActionListener(e -> {
            // This reads the displayed text and not the slider. The text stays parseable, since it
            // is formatted with Locale.ROOT.
            float currentDistance = Float.parseFloat(tfDistance.getText());
            // The slider minimum is converted back to millimetres, so 10 becomes 1.0. One press
            // steps down by 1 mm and is clamped there: 1.5 gives 0.5, which is below 1.0, so the
            // result is 1.0.
            float min = slDistance.getMinimum() / (float) DISTANCE_SCALE;

            if (((currentDistance - 1f) < min)) {
                currentDistance = min;
            } else {
                currentDistance -= 1f;
            }

            // setDistance updates the widgets later on the event thread, while the contribution
            // receives the new value right away on the next line.
            setDistance(currentDistance);

            provider.get().getReleaseNodeContribution().onDistanceChanged(currentDistance);
        });

        return btn;
    }

    private JButton createDistancePlusButton() {
        JButton btn = new JButton("+");

        btn.addActionListener(e -> {
            float currentDistance = Float.parseFloat(tfDistance.getText());
            // This mirrors the minus button, with the clamp at the top. With a maximum of 500,
            // which is 50.0 mm, a value of 49.5 plus 1 is 50.5, which is too large, so the result
            // is 50.0.
            float max = slDistance.getMaximum() / (float) DISTANCE_SCALE;

            if (((currentDistance + 1f) > max)) {
                currentDistance = max;
            } else {
                currentDistance += 1f;
            }

            setDistance(currentDistance);

            provider.get().getReleaseNodeContribution().onDistanceChanged(currentDistance);
        });

        return btn;
    }

    private JSlider createDistanceSlider(int min, int max, int scale) {
        // The slider range is min and max scaled into tenths, and it starts at the minimum. Major
        // ticks fall every 5 mm, which is 50 units.
        JSlider slider = new JSlider(min * scale, max * scale, min * scale);

        slider.setMajorTickSpacing(scale * 5);
        slider.setPaintTicks(true);

        // Every value change rewrites the text. A value of 123 is shown as "12.3".
        slider.addChangeListener(e ->
                tfDistance.setText(
                String.format(Locale.ROOT,DISTANCE_TEXT_FORMAT, (float) slider.getValue() / scale)));

        // The contribution is told the value when the mouse is released at the end of a drag.
        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
                provider.get().getReleaseNodeContribution().onDistanceChanged(
                        (float) slider.getValue() / scale);
            }
        });

        // This also reports the value whenever the model settles with no adjustment in progress.
        // That covers values set from code, not only drags.
        slider.getModel().addChangeListener(e -> {
            if (!slider.getModel().getValueIsAdjusting()) {
                provider.get().getReleaseNodeContribution().onDistanceChanged(
                        (float) slider.getValue() / scale);
            }
        });

        return slider;
    }

    private JTextField createDistanceTextField() {
        JTextField tf = new JTextField();

        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Tapping the field opens a numeric keypad. The keypad starts at the current text
                // and is validated against the slider's current range, converted to millimetres.
                KeyboardNumberInput<Double> kni = provider.get()
                        .getKeyboardInputFactory().createDoubleKeypadInput();

                InputValidator<Double> iv = provider.get()
                        .getInputValidationFactory().createDoubleRangeValidator(
                                slDistance.getMinimum() / (double) DISTANCE_SCALE,
                                slDistance.getMaximum() / (double) DISTANCE_SCALE);

                kni.setErrorValidator(iv);
                kni.setInitialValue(Double.parseDouble(tf.getText()));

                kni.show(tfDistance, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double value) {
                        // Round value to the tenth that the slider and text show
                        double decimal = Math.round(value * 10d) / 10d;

                        // Text
                        tf.setText(String.format(Locale.ROOT,DISTANCE_TEXT_FORMAT, decimal));

                        // Slider
                        slDistance.setValue((int) (decimal * DISTANCE_SCALE));

                        // Contribution
                        provider.get().getReleaseNodeContribution().onDistanceChanged(
                                (float) decimal);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);

        // While the field is disabled, the mouse listener is removed so a tap cannot open the
        // keypad. On re-enable it is added back only if absent, which avoids attaching it twice.
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            } else if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                tf.addMouseListener(mouse);
            }
        });

        return tf;
    }

    //
    // Helpers
    //

    public void setEnabledDistanceComponents(boolean enabled) {
        // Each widget's enable change is queued onto the event thread rather than applied at once.
        for (JComponent c : distanceComponents) {
            SwingUtilities.invokeLater(() -> c.setEnabled(enabled));
        }
    }

    /**
     * This runs directly, not through invokeLater. Scaling truncates to tenths, so 2.55 mm becomes
     * 25. setValue fires the slider listeners, which refresh the text.
     */
    public void setDistanceValues(float min, float max, float value) {
        slDistance.setMinimum((int) (min * DISTANCE_SCALE));
        slDistance.setMaximum((int) (max * DISTANCE_SCALE));
        slDistance.setValue((int) (value * DISTANCE_SCALE));
    }

    public void setSelectedGripper(Gripper gripper) {
        // Any value other than TWO falls back to Gripper 1.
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

    /**
     * This changes visibility immediately on the calling thread. Its only caller is
     * updateGripCard.
     */
    private void setGripperSelectionVisible(boolean visible) {
        rbGripperOne.setVisible(visible);
        rbGripperTwo.setVisible(visible);
    }

    public void setSelectedDirection(GripperDirection direction) {
        // Any value other than INNER falls back to the outer toggle.
        SwingUtilities.invokeLater(() -> {
            switch (direction) {
                case INNER:
                    tbInner.setSelected(true);
                    break;
                case OUTER:
                    tbOuter.setSelected(true);
                    break;
                default:
                    tbOuter.setSelected(true);
            }
        });
    }

    public void setBrakeCheckbox(CheckBoxStatus status) {
        SwingUtilities.invokeLater(() -> {
            if (status == CheckBoxStatus.CHECKED) {
                cbBrake.setSelected(true);
            } else {
                cbBrake.setSelected(false);
            }
        });
    }

    public void setWaitUntilComplete(CheckBoxStatus status) {
        SwingUtilities.invokeLater(() -> {
            if (status == CheckBoxStatus.CHECKED) {
                cbWait.setSelected(true);
            } else {
                cbWait.setSelected(false);
            }
        });
    }

    public void setDistance(float distance) {
        SwingUtilities.invokeLater(() -> {
            // The slider is set first, and its listener rewrites the text from the truncated
            // tenths. The text is then overwritten with the distance formatted directly, so the
            // text reflects the requested value.
            slDistance.setValue((int) (distance * DISTANCE_SCALE));
            tfDistance.setText(String.format(Locale.ROOT,DISTANCE_TEXT_FORMAT, distance));
        });
    }


    //
    // Test
    //

    @Override
    public JComponent getStatusControlsComponent() {
        // Two 100-pixel columns hold the Grip and Release buttons, centred in the panel.
        JPanel panel = new JPanel(new MigLayout("al center center", "0[100][100]0", "0[]0"));
        JButton btnGrip = new JButton("Grip");
        JButton btnRelease = new JButton("Release");

        // Both buttons are disabled so that a grip and a release cannot be started while one is
        // running. The action runs on the installation contribution's executor, off the event
        // thread.
        btnGrip.addActionListener(e -> {
            btnGrip.setEnabled(false);
            btnRelease.setEnabled(false);

            CompletableFuture.runAsync(
                    () -> provider.get().gripAction(),
                    provider.get().getInstallationNodeContribution().getExecutor()
            ).whenCompleteAsync((result, error) -> {
                SwingUtilities.invokeLater(() -> {
                    btnGrip.setEnabled(true);
                    btnRelease.setEnabled(true);
                });
            });
        });

        // This follows the same disable, run and re-enable sequence as Grip, calling releaseAction
        // instead.
        btnRelease.addActionListener(e -> {
            btnGrip.setEnabled(false);
            btnRelease.setEnabled(false);

            CompletableFuture.runAsync(
                    () -> provider.get().releaseAction(),
                    provider.get().getInstallationNodeContribution().getExecutor()
            ).whenCompleteAsync((result, error) -> {
                SwingUtilities.invokeLater(() -> {
                    btnGrip.setEnabled(true);
                    btnRelease.setEnabled(true);
                });
            });
        });

        panel.add(btnGrip, "cell 0 0, grow");
        panel.add(btnRelease, "cell 1 0, grow");

        return panel;
    }

    /**
     * This refreshes the whole card from the contribution. Apart from the direction toggles, which
     * are queued through setSelectedDirection, the widgets are changed on the calling thread. An
     * exception at any step skips the remaining steps and is ignored.
     */
    public void updateGripCard(ReleaseNodeContribution contribution) {
        try {
            // The choice stays visible when more than one gripper exists, or when a gripper other
            // than the first is already selected.
            setGripperSelectionVisible(
                    (contribution.getNumGrippers() > 1) ||
                    (contribution.getSelectedGripperIndex() > 0));

            setSelectedDirection(contribution.getReleaseDirection());

            if (contribution.isBrakeAvailable()) {
                cbBrake.setSelected(contribution.isBrakeChecked());
                cbBrake.setVisible(true);
                cbBrake.setEnabled(true);
            } else {
                // When no brake is available, the box is cleared and hidden, and the contribution
                // is also told UNCHECKED so its stored state matches what is shown.
                cbBrake.setSelected(false);
                cbBrake.setVisible(false);
                cbBrake.setEnabled(false);
                contribution.onCheckBoxBrakeChange(CheckBoxStatus.UNCHECKED);
            }

            cbWait.setSelected(contribution.isWaitUntilCompleteChecked());

            // The minimum is fixed at 10, which is 1.0 mm. The maximum is the selected gripper's
            // stroke in tenths: a max position of 60 and a min position of 0 give 600, which is
            // 60.0 mm.
            slDistance.setMinimum(10);
            float stroke =
                    (contribution.getSelectedGripperParams().getMaxPosition()) -
                    (contribution.getSelectedGripperParams().getMinPosition());
            slDistance.setMaximum((int)(stroke * DISTANCE_SCALE));

            // The text is recomputed from the slider because changing the range can move the
            // slider value to keep it inside the new bounds.
            tfDistance.setText(String.format(Locale.ROOT,
                    DISTANCE_TEXT_FORMAT, (float) slDistance.getValue() / DISTANCE_SCALE));

            updateView();
        } catch (Exception ignored) {
        }
    }

    private void updateView() {
        // revalidate comes first so the layout is recomputed after the visibility changes, and
        // repaint then redraws the result.
        revalidate();
        repaint();
    }

}
