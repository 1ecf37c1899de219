/*
 * Builds the Swing card for a gripper position program node and keeps it in step with a
 * PositionNodeContribution, which it gets through the provider each time a control fires. Every
 * user action (gripper choice, direction toggle, checkboxes, Relative/Absolute, the slider, the
 * -/+ buttons and the keypad text fields) is forwarded straight to that contribution. In the other
 * direction, the setters and initializeView push stored values back into the widgets. Position and
 * speed are each shown by a slider and a text field that share one value: the slider holds the
 * value times 100 as an int, and the text field shows it in millimetres. The Execute button runs
 * the node's action on the installation's executor, off the Swing thread.
 */
package com.norlemex.egk.program.node.position;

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
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class PositionNodeCard extends NodeCard {

    /**
     * Transient, so Java serialization leaves it out. Listeners read it only when they fire, so
     * they always reach the contribution the provider returns at that moment.
     */
    private transient ContributionProvider<EgkProgramNodeContribution> provider;

    private JRadioButton rbGripperOne;
    private JRadioButton rbGripperTwo;

    private JToggleButton tbOuter;
    private JToggleButton tbInner;

    private JCheckBox cbWait;

    private JRadioButton rbRelative;
    private JRadioButton rbAbsolute;

    /**
     * Default slider bounds before initializeView loads the selected gripper's limits, in mm and
     * mm/s: position 0..100 becomes 0..10000 on the slider, speed 10..25 becomes 1000..2500.
     */
    private final static int DEFAULT_MIN_POSITION = 0;
    private final static int DEFAULT_MAX_POSITION = 100;

    private final static int DEFAULT_MIN_SPEED = 10;
    private final static int DEFAULT_MAX_SPEED = 25;

    /**
     * Sliders work in hundredths, so 12.34 mm is held as 1234.
     */
    private final static int POSITION_SCALE = 100;
    private final static int SPEED_SCALE = 100;

    /**
     * Both text fields are formatted with Locale.ROOT, so the decimal separator is always a dot,
     * which Float.parseFloat in the -/+ buttons can read back.
     */
    private static final String POSITION_TEXT_FORMAT = "%.1f";
    private static final String SPEED_TEXT_FORMAT = "%.1f";

    /**
     * Index order: label, minus, plus, slider, text field, unit label. Filled by
     * createSliderPanel; the enable methods below fail on null entries if they are called before
     * that.
     */
    JComponent[] posComponents = new JComponent[6];
    JComponent[] speedComponents = new JComponent[6];

    private JSlider slPos;
    private JSlider slSpeed;

    private JTextField tfPos;
    private JTextField tfSpeed;

    private JCheckBox cbBrake;

    public PositionNodeCard(ContributionProvider<EgkProgramNodeContribution> provider) {
        this.provider = provider;
        // The provider is stored before initCard runs, so any panel or listener built during it
        // already has a provider to use.
        super.initCard();
    }

    @Override
    protected JPanel createNodePanel() {
        JPanel panel = new JPanel();
        // The gripper selector sits in column 0, row 0, and the direction toggles span rows 1-2
        // under it. The checkbox panel fills column 1 across all three rows.
        panel.setLayout(new MigLayout("", "[center]10[][]", "[][bottom][]"));

        panel.add(createGripperSelectionPanel(), "cell 0 0");
        panel.add(createDirectionPanel(), "cell 0 1, span 1 2 ");

        panel.add(createCheckBoxPanel(), "cell 1 0, span 1 3");

        return panel;
    }

    @Override
    protected JPanel createPropertiesPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[][grow][grow]", "10[][]"));

        // The separator is docked north, so it sits above the grid cells and does not take one.
        panel.add(new JSeparator(), "dock north, grow");

        panel.add(new JLabel("Parameters"), "cell 0 0");

        panel.add(createPositionTypePanel(), "cell 1 0, center");

        // The slider panel spans all three columns so it can grow across the full width.
        panel.add(createSliderPanel(), "cell 0 1, span 3 1, grow");

        return panel;
    }

    private JPanel createGripperSelectionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        rbGripperOne = new JRadioButton("Gripper 1");
        rbGripperTwo = new JRadioButton("Gripper 2");
        // Hidden until initializeView finds more than one gripper or a gripper other than the
        // first already selected.
        rbGripperOne.setVisible(false);
        rbGripperTwo.setVisible(false);

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbGripperOne);
        bg.add(rbGripperTwo);

        panel.add(rbGripperOne, "cell 0 0");
        panel.add(rbGripperTwo, "cell 1 0");

        rbGripperOne.addActionListener(e -> {
            provider.get().getPositionNodeContribution().onRadioBtnGripperOneSelected();
            // After the contribution switches gripper, the view is rebuilt so the slider bounds
            // follow the new gripper's limits.
            initializeView(provider.get().getPositionNodeContribution());
        });

        rbGripperTwo.addActionListener(e -> {
            provider.get().getPositionNodeContribution().onRadioBtnGripperTwoSelected();
            initializeView(provider.get().getPositionNodeContribution());
        });

        return panel;
    }

    private JPanel createDirectionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        Dimension size = new Dimension(100, 50);

        // The toggle has no text of its own; a BorderLayout places the icon above the caption
        // inside the button.
        tbOuter = UiComponentFactory.createToggleButton("");

        JLabel lblTextOuter = new JLabel("Outside", JLabel.CENTER);
        JLabel lblIconOuter = new JLabel(EgkImages.getInstance().getReleaseOuterIcon(), JLabel.CENTER);
        tbOuter.setLayout(new BorderLayout());
        tbOuter.add(lblTextOuter, BorderLayout.SOUTH);
        tbOuter.add(lblIconOuter, BorderLayout.NORTH);

        tbOuter.setPreferredSize(size);
        tbOuter.setSize(tbOuter.getPreferredSize());

        tbInner = UiComponentFactory.createToggleButton("");

        JLabel lblTextInner = new JLabel("Inside", JLabel.CENTER);
        JLabel lblIconInner = new JLabel(EgkImages.getInstance().getReleaseInnerIcon(), JLabel.CENTER);
        tbInner.setLayout(new BorderLayout());
        tbInner.add(lblTextInner, BorderLayout.SOUTH);
        tbInner.add(lblIconInner, BorderLayout.NORTH);

        tbInner.setPreferredSize(size);
        tbInner.setSize(tbInner.getPreferredSize());

        // The ButtonGroup makes Outside and Inside mutually exclusive.
        ButtonGroup bg = new ButtonGroup();
        bg.add(tbInner);
        bg.add(tbOuter);

        tbOuter.addActionListener(e -> provider.get().getPositionNodeContribution().onToggleButtonOuterSelected());
        tbInner.addActionListener(e -> provider.get().getPositionNodeContribution().onToggleButtonInnerSelected());

        panel.add(tbOuter, "cell 0 0, grow");
        panel.add(tbInner, "cell 1 0, grow");

        return panel;
    }

    /**
     * Called with false while Absolute is selected and true while Relative is, so direction can
     * only be changed in relative mode.
     */
    private void setDirectionSelectionEnabled(boolean enable) {
        tbOuter.setEnabled(enable);
        tbInner.setEnabled(enable);
    }

    private JPanel createCheckBoxPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[]", "10[][]"));

        cbWait = new JCheckBox("Wait until Complete");
        cbBrake = new JCheckBox("Set Brake");

        // The checkbox state is turned into a CheckBoxStatus; Brake, by contrast, passes its
        // boolean straight through.
        cbWait.addActionListener(e -> {
            if (cbWait.isSelected()) {
                provider.get().getPositionNodeContribution().onCheckBoxWaitChange(CheckBoxStatus.CHECKED);
            } else {
                provider.get().getPositionNodeContribution().onCheckBoxWaitChange(CheckBoxStatus.UNCHECKED);
            }
        });

        cbBrake.addActionListener(e -> provider.get().getPositionNodeContribution().onBrakeChange(cbBrake.isSelected()));

        panel.add(cbWait, "cell 0 0");
        panel.add(cbBrake, "cell 0 1");

        return panel;
    }

    private JPanel createPositionTypePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        rbRelative = new JRadioButton("Relative");
        rbAbsolute = new JRadioButton("Absolute");

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbRelative);
        bg.add(rbAbsolute);

        panel.add(rbRelative, "cell 0 0");
        panel.add(rbAbsolute, "cell 1 0");

        rbRelative.addActionListener(e -> {
            provider.get().getPositionNodeContribution().onRadioBtnRelativeSelected();
            // Relative mode re-enables the direction toggles that Absolute disables.
            setDirectionSelectionEnabled(true);
        });

        rbAbsolute.addActionListener(e -> {
            provider.get().getPositionNodeContribution().onRadioBtnAbsoluteSelected();
            setDirectionSelectionEnabled(false);
        });

        return panel;
    }

    private JPanel createSliderPanel() {
        // Six columns match the six entries of each component array: label, minus, slider
        // (growing), plus, value, unit.
        JPanel panel = new JPanel(new MigLayout("", "[left][][grow][][center][left]", "[center]10[center]10[center]"));

        JLabel lblPos = new JLabel("Position");
        JLabel lblSpeed = new JLabel("Speed");

        posComponents[0] = lblPos;
        speedComponents[0] = lblSpeed;

        JButton btnMinusPos = createPositionMinusButton();
        JButton btnMinusSpeed = createSpeedMinusButton();

        posComponents[1] = btnMinusPos;
        speedComponents[1] = btnMinusSpeed;

        JButton btnPlusPos = createPositionPlusButton();
        JButton btnPlusSpeed = createSpeedPlusButton();

        posComponents[2] = btnPlusPos;
        speedComponents[2] = btnPlusSpeed;

        slPos = createPositionSlider(DEFAULT_MIN_POSITION, DEFAULT_MAX_POSITION, POSITION_SCALE);
        slSpeed = createSpeedSlider(DEFAULT_MIN_SPEED, DEFAULT_MAX_SPEED, SPEED_SCALE);

        posComponents[3] = slPos;
        speedComponents[3] = slSpeed;

        tfPos = createPositionTextField();
        tfSpeed = createSpeedTextField();

        posComponents[4] = tfPos;
        speedComponents[4] = tfSpeed;

        Dimension tfSize = new Dimension(60, 30);
        tfPos.setPreferredSize(tfSize);
        tfSpeed.setPreferredSize(tfSize);

        JLabel lblUnitPos = new JLabel("mm");
        JLabel lblUnitSpeed = new JLabel("mm/s");

        posComponents[5] = lblUnitPos;
        speedComponents[5] = lblUnitSpeed;

        panel.add(lblPos, "cell 0 0");
        panel.add(lblSpeed, "cell 0 1");

        panel.add(btnMinusPos, "cell 1 0");
        panel.add(btnMinusSpeed, "cell 1 1");

        panel.add(slPos, "cell 2 0, grow");
        panel.add(slSpeed, "cell 2 1, grow");

        panel.add(btnPlusPos, "cell 3 0");
        panel.add(btnPlusSpeed, "cell 3 1");

        panel.add(tfPos, "cell 4 0");
        panel.add(tfSpeed, "cell 4 1");

        panel.add(lblUnitPos, "cell 5 0");
        panel.add(lblUnitSpeed, "cell 5 1");

        return panel;
    }

    /**
     * Requires createSliderPanel to have run first, since it fills the array.
     */
    public void setEnabledPositionComponents(boolean enabled) {
        for (JComponent c : posComponents) {
            c.setEnabled(enabled);
        }
    }

    public void setEnabledSpeedComponents(boolean enabled) {
        for (JComponent c : speedComponents) {
            c.setEnabled(enabled);
        }
    }

    private JButton createPositionMinusButton() {
        JButton btn = new JButton("-");

        btn.addActionListener(e -> {
            // Steps down by 1 mm, clamped to the slider minimum divided by the scale. For example,
            // text "0.5" with minimum 0 gives -0.5 < 0, so the result is 0. Unparsable text throws
            // NumberFormatException here.
            float currentPosition = Float.parseFloat(tfPos.getText());
            float min = (float) slPos.getMinimum()/POSITION_SCALE;

            if (currentPosition - 1 < min) {
                currentPosition = min;
            }
            else currentPosition -= 1;

            setPosition(currentPosition);
            // The contribution is told only after the view shows the new value.
            provider.get().getPositionNodeContribution().onPositionChanged(currentPosition);
        });

        return btn;
    }

    private JButton createSpeedMinusButton() {
        JButton btn = new JButton("-");

        btn.addActionListener(e -> {
            float currentSpeed = Float.parseFloat(tfSpeed.getText());
            // Same 1-unit step and clamp as the position minus button, but against the speed
            // slider minimum, e.g. 1000/100 = 10 mm/s.
            float min = (float) slSpeed.getMinimum()/SPEED_SCALE;

            if (currentSpeed - 1 < min) {
                currentSpeed = min;
            }
            else currentSpeed -= 1;

            setSpeed(currentSpeed);
            provider.get().getPositionNodeContribution().onSpeedChanged(currentSpeed);
        });

        return btn;
    }

    private JButton createPositionPlusButton() {
        JButton btn = new JButton("+");

        btn.addActionListener(e -> {
            float currentPosition = Float.parseFloat(tfPos.getText());
            // Clamped to the slider maximum: with max 10000, text "99.5" gives 100.5 > 100, so the
            // result is 100.
            float max = (float) slPos.getMaximum()/POSITION_SCALE;

            if (currentPosition + 1 > max) {
                currentPosition = max;
            }
            else {
                currentPosition += 1;
            }

            setPosition(currentPosition);
            provider.get().getPositionNodeContribution().onPositionChanged(currentPosition);
        });

        return btn;
    }

    private JButton createSpeedPlusButton() {
        JButton btn = new JButton("+");

        btn.addActionListener(e -> {
            float currentSpeed = Float.parseFloat(tfSpeed.getText());
            // For speed, 24.5 mm/s with max 2500 gives 25.5 > 25, so the result clamps to 25.
            float max = (float) slSpeed.getMaximum()/SPEED_SCALE;

            if (currentSpeed + 1 > max) {
                currentSpeed = max;
            }
            else {
                currentSpeed += 1;
            }

            setSpeed(currentSpeed);
            provider.get().getPositionNodeContribution().onSpeedChanged(currentSpeed);
        });

        return btn;
    }

    private JTextField createPositionTextField() {
        JTextField tf = new JTextField();

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A new keypad is built on each press, and its range validator uses the slider's
                // current bounds, so it follows whatever gripper limits initializeView last
                // applied.
                KeyboardNumberInput<Double> kni = provider.get().getKeyboardInputFactory().createDoubleKeypadInput();
                InputValidator<Double> iv = provider.get().getInputValidationFactory().createDoubleRangeValidator((double) slPos.getMinimum()/POSITION_SCALE,
                                                                                                    (double) slPos.getMaximum()/POSITION_SCALE);
                kni.setErrorValidator(iv);
                // The keypad starts from the field's text; non-numeric text throws
                // NumberFormatException before the keypad opens.
                kni.setInitialValue(Double.parseDouble(tf.getText()));

                kni.show(tfPos, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double value) {
                        // Rounds to hundredths: 12.345 becomes round(1234.5) = 1235, then 12.35.
                        // If the slider value then changes, its change listener rewrites the text
                        // in one-decimal form.
                        double decimal = ((double) Math.round(value * POSITION_SCALE) / POSITION_SCALE);
                        tf.setText(Double.toString(decimal));
                        slPos.setValue((int) Math.round(decimal * POSITION_SCALE));
                        provider.get().getPositionNodeContribution().onPositionChanged((float) decimal);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);

        // The keypad listener is attached only while the field is enabled. The contains check
        // keeps a second copy from being added when the field is enabled again.
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            }
            else {
                if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                    tf.addMouseListener(mouse);
                }
            }
        });

        return tf;
    }

    private JTextField createSpeedTextField() {
        JTextField tf = new JTextField();

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> kni = provider.get().getKeyboardInputFactory().createDoubleKeypadInput();
                InputValidator<Double> iv = provider.get().getInputValidationFactory().createDoubleRangeValidator((double) slSpeed.getMinimum()/SPEED_SCALE,
                                                                        (double) slSpeed.getMaximum()/SPEED_SCALE);
                kni.setErrorValidator(iv);
                kni.setInitialValue(Double.parseDouble(tf.getText()));

                kni.show(tfSpeed, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double value) {
                        // Same hundredths rounding as position. Here the slider value is set by a
                        // plain int cast of decimal times the scale.
                        double decimal = ((double) Math.round(value * SPEED_SCALE) / SPEED_SCALE);
                        tf.setText(Double.toString(decimal));
                        slSpeed.setValue((int)(decimal * SPEED_SCALE));
                        provider.get().getPositionNodeContribution().onSpeedChanged((float) decimal);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);

        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            }
            else {
                if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                    tf.addMouseListener(mouse);
                }
            }
        });

        return tf;
    }

    private JSlider createPositionSlider(int min, int max, int scale) {
        // The scaled minimum is also the starting value. For example, min 0, max 100, scale 100
        // gives a range of 0..10000 starting at 0.
        JSlider slider = new JSlider(min * scale, max * scale, min * scale);
        // 5 * 100 = 500 slider units, so there is one tick every 5 mm.
        slider.setMajorTickSpacing(scale*5);
        slider.setPaintTicks(true);

        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                // Mirrors every slider change into the text, e.g. 1234 becomes "12.3". This also
                // fires when setValue or setMinimum/setMaximum moves the value.
                tfPos.setText(String.format(Locale.ROOT,POSITION_TEXT_FORMAT, (double)slider.getValue()/scale));
            }
        });

        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
               // The contribution hears about the value only when the mouse is released, not on
               // each drag step, so dragging updates the text live while the stored value changes
               // once.
               provider.get().getPositionNodeContribution().onPositionChanged((float)slider.getValue() / scale);
            }
        });

        return slider;
    }

    private JSlider createSpeedSlider(int min, int max, int scale) {
        JSlider slider = new JSlider(min * scale, max * scale, min * scale);
        // 25 * 100 = 2500 units, so there is one tick every 25 mm/s.
        slider.setMajorTickSpacing(scale*25);
        slider.setPaintTicks(true);

        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                tfSpeed.setText(String.format(Locale.ROOT,SPEED_TEXT_FORMAT, (double)slider.getValue()/scale));
            }
        });

        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
               provider.get().getPositionNodeContribution().onSpeedChanged((float)slider.getValue() / scale);
            }
        });

        return slider;
    }

    private void setGripperSelectionVisible(boolean visible) {
        rbGripperOne.setVisible(visible);
        rbGripperTwo.setVisible(visible);
    }

    public void setSelectedGripper(Gripper gripper) {
        // Deferred to the Swing event thread. Any value other than ONE or TWO falls back to
        // gripper one; a null gripper throws inside the deferred task.
        SwingUtilities.invokeLater(() -> {
            switch (gripper) {
                case ONE:   rbGripperOne.setSelected(true);
                    break;
                case TWO:   rbGripperTwo.setSelected(true);
                    break;
                default:    rbGripperOne.setSelected(true);
                    break;
            }
        });
    }

    public void setSelectedDirection(GripperDirection direction) {
        SwingUtilities.invokeLater(() -> {
            // INNER selects Inside; any other direction selects Outside. Selecting a toggle this
            // way does not fire its action listener, so the contribution is not called back.
            switch (direction) {
                case INNER: tbInner.setSelected(true);
                    break;
                case OUTER: tbOuter.setSelected(true);
                    break;
                default:    tbOuter.setSelected(true);
                    break;
            }
        });
    }

    public void setWaitUntilComplete(CheckBoxStatus status) {
        SwingUtilities.invokeLater(() -> {
            if (status == CheckBoxStatus.CHECKED) {
                cbWait.setSelected(true);
            }
            else {
                cbWait.setSelected(false);
            }
        });
    }

    /**
     * Anything other than ABSOLUTE is treated as relative and re-enables the direction toggles.
     */
    public void setSelectedPositionType(PositionType positionType) {
        SwingUtilities.invokeLater(() -> {
            switch (positionType) {
                case ABSOLUTE:
                    rbAbsolute.setSelected(true);
                    setDirectionSelectionEnabled(false);
                    break;
                default:
                    rbRelative.setSelected(true);
                    setDirectionSelectionEnabled(true);
                    break;
            }
        });
    }

    public void setPosition(float position) {
        // The int cast truncates: 12.345 becomes 1234.5, then 1234. JSlider clamps out-of-range
        // values to its bounds, yet the text below still shows the unclamped position.
        slPos.setValue(((int) (position * POSITION_SCALE)));
        // Written after setValue so it replaces the text the slider's change listener just
        // produced.
        tfPos.setText(String.format(Locale.ROOT,POSITION_TEXT_FORMAT, position));
    }

    public void setSpeed(float speed) {
        slSpeed.setValue(((int) (speed * SPEED_SCALE)));
        tfSpeed.setText(String.format(Locale.ROOT,SPEED_TEXT_FORMAT, speed));
    }

    @Override
    public JComponent getStatusControlsComponent() {
        // The single 150-pixel column is aligned right and centred vertically within the status
        // area.
        JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));

        final JButton btn =  new JButton("Execute");

        btn.addActionListener(e-> {
            // Disabled first so the action cannot be started again while it runs.
            btn.setEnabled(false);
            // The action runs on the installation contribution's executor. The completion handler
            // re-enables the button on the Swing thread whether the action finished normally or
            // threw.
            CompletableFuture.runAsync(() -> provider.get().executeAction(), provider.get().getInstallationNodeContribution().getExecutor())
                    .whenCompleteAsync((result, error) -> SwingUtilities.invokeLater(() -> btn.setEnabled(true)));
        });

        panel.add(btn,"cell 0 0, growx");

        return panel;
    }

    public void initializeView(PositionNodeContribution contribution) {
        try {

            // The gripper choice stays visible when a non-first gripper is selected, even if only
            // one gripper is reported.
            setGripperSelectionVisible(contribution.getNumGrippers() > 1 || contribution.getSelectedGripperIndex() > 0);

            setSelectedDirection(contribution.getDirection());

            // Set directly rather than through setWaitUntilComplete, so it takes effect
            // immediately; setSelected does not fire the checkbox's action listener.
            cbWait.setSelected(contribution.isWaitForCompleteChecked());

            if (contribution.isBrakeAvailable()) {
                cbBrake.setSelected(contribution.isBrakeChecked());
                cbBrake.setVisible(true);
                cbBrake.setEnabled(true);
            }
            else {
                cbBrake.setSelected(false);
                cbBrake.setVisible(false);
                cbBrake.setEnabled(false);
                // Without an available brake, the contribution's brake flag is forced off as well,
                // so stored state matches the hidden, unchecked box.
                contribution.onBrakeChange(false);
            }

            // Gripper limits are scaled to slider units, e.g. max 80.0 mm becomes 8000. Adjusting
            // the bounds pulls the slider value into range, which fires the change listener and
            // rewrites the text.
            slPos.setMinimum((int) (contribution.getSelectedGripperParams().getMinPosition() * POSITION_SCALE));
            slPos.setMaximum((int) (contribution.getSelectedGripperParams().getMaxPosition() * POSITION_SCALE));

            slSpeed.setMinimum((int) (contribution.getSelectedGripperParams().getMinVelocity() * SPEED_SCALE));
            slSpeed.setMaximum((int) (contribution.getSelectedGripperParams().getMaxVelocity() * SPEED_SCALE));

            // Relayout is needed because the visibility of the gripper buttons and brake checkbox
            // may have changed.
            updateView();
          } catch (Exception ignored) {

          }
    }

    private void updateView() {
        // revalidate recomputes the layout after components are shown or hidden; repaint redraws
        // the result.
        revalidate();
        repaint();
    }
}
