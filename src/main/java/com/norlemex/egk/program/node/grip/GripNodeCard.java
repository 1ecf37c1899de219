/*
 * Builds the Swing card for a grip program node: a node panel with gripper choice, grip direction
 * and option checkboxes, a properties panel with position, force and speed rows, and Grip/Release
 * status buttons. Each row keeps its value in a JSlider as an integer scaled by its *_SCALE
 * constant, mirrored in a text field that opens a numeric keypad and stepped by -/+ buttons. User
 * edits update the slider and text, then report the unscaled value to the grip node contribution,
 * fetched through the provider when the event fires. updateGripCard works the other way: it reads
 * the contribution to set slider ranges, the derived speed, visibility and the brake state, and it
 * runs again after checkbox, gripper and force changes. Several setters queue their work with
 * invokeLater, while setPosition, setForce and setSpeed change the widgets at once.
 */
package com.norlemex.egk.program.node.grip;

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

public class GripNodeCard extends NodeCard {

    /**
     * Every handler calls get() when it fires rather than caching the contribution, so it reaches
     * whatever the provider returns at that moment.
     */
    private transient ContributionProvider<EgkProgramNodeContribution> provider;

    //Position, force & speed range
    private static final int DEFAULT_MIN_POSITION = 0;
    /**
     * Besides bounding position, this 100 also serves as the force maximum when strong mode is
     * unsupported, and as the divisor that turns a force percent into a fraction in
     * updateGripCard.
     */
    private static final int DEFAULT_MAX_POSITION = 100;
    /**
     * Force is in percent; updateGripCard keeps the minimum at 50, allows up to 150 only with
     * strong mode, and locks the brake on above 100.
     */
    private static final int DEFAULT_MIN_FORCE = 50;
    private static final int DEFAULT_MAX_FORCE = 150;
    /**
     * Speed defaults only seed the slider; updateGripCard replaces them with the selected
     * gripper's velocity limits.
     */
    private static final int DEFAULT_MIN_SPEED = 10;
    private static final int DEFAULT_MAX_SPEED = 25;

    //Scale
    private static final int POSITION_SCALE = 10;
    /**
     * Sliders store value × scale as an int: position and speed in tenths (42.5 mm is 425), force
     * in whole percent. Each -/+ press moves one scale step, which is 1.0 mm, 1 % or 1.0 mm/s.
     */
    private static final int FORCE_SCALE = 1;
    private static final int SPEED_SCALE = 10;

    //Rounding
    private static final double ROUND_TO_TENTH = 10.0;

    //Formatting
    private static final String POSITION_TEXT_FORMAT = "%.1f";
    /**
     * The position and speed formats are always used with Locale.ROOT, so their text has a decimal
     * point that Double.parseDouble in the keypad handlers can read back; the force format uses
     * the default locale.
     */
    private static final String FORCE_TEXT_FORMAT = "%d";
    private static final String SPEED_TEXT_FORMAT = "%.1f";

    /**
     * The component arrays are field initializers, so they already exist when the constructor body
     * reaches initCard.
     */
    public GripNodeCard(ContributionProvider<EgkProgramNodeContribution> provider) {
        this.provider = provider;
        super.initCard(); // Keep this call at the end of the constructor
    }

    @Override
    protected JPanel createNodePanel() {
        JPanel panel = new JPanel();
        // Gripper radio buttons sit top-left, direction toggles span rows 1–2 below them, and the
        // checkbox column spans all three rows on the right.
        panel.setLayout(new MigLayout("", "[center]10[][]", "[][bottom][]"));

        panel.add(createGripperSelectionPanel(), "cell 0 0");
        panel.add(createDirectionPanel(), "cell 0 1, span 1 2 ");
        panel.add(createCheckBoxPanel(), "cell 1 0, span 1 3");

        return panel;
    }

    @Override
    protected JPanel createPropertiesPanel() {

        JPanel panel = new JPanel();
        // The separator docks above the grid; row 0 holds the heading and row 1 the slider grid,
        // which grows to the panel width.
        panel.setLayout(new MigLayout("", "[grow]", "10[][]"));

        //HEADLINE
        panel.add(new JSeparator(), "dock north, grow");
        panel.add(new JLabel("Parameters"), "cell 0 0");

        //SLIDER + TEXT-FIELDS + BUTTONS
        panel.add(createSliderPanel(), "cell 0 1, grow");

        return panel;

    }


    //Parameters
    JComponent[] posComponents = new JComponent[6];
    /**
     * Each array holds one row's six widgets by index: 0 name label, 1 minus button, 2 plus
     * button, 3 slider, 4 text field, 5 unit label. createSliderPanel fills them, and the
     * setEnabled/setVisible helpers need that to have happened first.
     */
    JComponent[] forceComponents = new JComponent[6];
    JComponent[] speedComponents= new JComponent[6];

    private JPanel createSliderPanel() {
        // Columns are name, -, slider (the only growing column), +, text field and unit; rows are
        // position, force and speed.
        JPanel panel = new JPanel(new MigLayout("", "[left][][grow][][center][left]", "[center]10[center]10[center]"));

        //Labels
        JLabel lblPos = new JLabel("Position");
        JLabel lblForce = new JLabel("Force");
        JLabel lblSpeed = new JLabel("Speed");
        posComponents[0] = lblPos;
        forceComponents[0] = lblForce;
        speedComponents[0] = lblSpeed;

        // The button listeners read slPos, slForce and slSpeed only when clicked, so creating the
        // buttons before the sliders exist is fine.
        JButton btnMinusPos = createPositionMinusButton();
        JButton btnMinusForce = createForceMinusButton();
        JButton btnMinusSpeed = createSpeedMinusButton();

        posComponents[1] = btnMinusPos;
        forceComponents[1] = btnMinusForce;
        speedComponents[1] = btnMinusSpeed;

        JButton btnPlusPos = createPositionPlusButton();
        JButton btnPlusForce = createForcePlusButton();
        JButton btnPlusSpeed = createSpeedPlusButton();

        posComponents[2] = btnPlusPos;
        forceComponents[2] = btnPlusForce;
        speedComponents[2] = btnPlusSpeed;

        // Bounds are the default range times scale, e.g. position 0..100 mm becomes 0..1000;
        // updateGripCard later swaps in the selected gripper's limits.
        slPos = createPositionSlider(DEFAULT_MIN_POSITION, DEFAULT_MAX_POSITION, POSITION_SCALE);
        slForce = createForceSlider(DEFAULT_MIN_FORCE, DEFAULT_MAX_FORCE, FORCE_SCALE);
        slSpeed = createSpeedSlider(DEFAULT_MIN_SPEED, DEFAULT_MAX_SPEED, SPEED_SCALE);

        posComponents[3] = slPos;
        forceComponents[3] = slForce;
        speedComponents[3] = slSpeed;

        // The slider change listeners write to these fields only on later value changes, so
        // creating the fields after the sliders leaves no gap.
        tfPos = createPositionTextField();
        tfForce = createForceTextField();
        tfSpeed = createSpeedTextField();

        posComponents[4] = tfPos;
        forceComponents[4] = tfForce;
        speedComponents[4] = tfSpeed;

        // One shared fixed size keeps the three value fields the same width regardless of their
        // text.
        Dimension tfSize = new Dimension(60, 30);
        tfPos.setPreferredSize(tfSize);
        tfForce.setPreferredSize(tfSize);
        tfSpeed.setPreferredSize(tfSize);

        JLabel lblUnitPos = new JLabel("mm");
        JLabel lblUnitForce = new JLabel("%");
        JLabel lblUnitSpeed = new JLabel("mm/s");

        posComponents[5] = lblUnitPos;
        forceComponents[5] = lblUnitForce;
        speedComponents[5] = lblUnitSpeed;

        //HEADLINE
        panel.add(lblPos, "cell 0 0");
        panel.add(lblForce, "cell 0 1");
        panel.add(lblSpeed, "cell 0 2");

        //-
        panel.add(btnMinusPos, "cell 1 0");
        panel.add(btnMinusForce, "cell 1 1");
        panel.add(btnMinusSpeed, "cell 1 2");

        //SLIDER
        panel.add(slPos, "cell 2 0, grow");
        panel.add(slForce, "cell 2 1, grow");
        panel.add(slSpeed, "cell 2 2, grow");

        //+
        panel.add(btnPlusPos, "cell 3 0");
        panel.add(btnPlusForce, "cell 3 1");
        panel.add(btnPlusSpeed, "cell 3 2");

        //TEXT-FIELDS
        panel.add(tfPos, "cell 4 0");
        panel.add(tfForce, "cell 4 1");
        panel.add(tfSpeed, "cell 4 2");

        //UNIT-FIELDS
        panel.add(lblUnitPos, "cell 5 0");
        panel.add(lblUnitForce, "cell 5 1");
        panel.add(lblUnitSpeed, "cell 5 2");


        return panel;
    }

    public void setEnabledPositionComponents(boolean enabled) {
        // Queued with invokeLater, so the widgets change only after the current event-thread work
        // finishes, not when this method returns.
        SwingUtilities.invokeLater(() -> {
            for (JComponent c : posComponents) {
                c.setEnabled(enabled);
            }
        });
    }

    public void setVisiblePositionComponents(boolean visible) {
        // Hiding all six widgets, labels included, removes the whole position row; updateGripCard
        // does this when simple grip is checked.
        SwingUtilities.invokeLater(() -> {
            for (JComponent c : posComponents) {
                c.setVisible(visible);
            }
        });

    }

    public void setEnabledForceComponents(boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            for (JComponent c : forceComponents) {
                c.setEnabled(enabled);
            }
        });
    }

    public void setEnabledSpeedComponents(boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            for (JComponent c : speedComponents) {
                c.setEnabled(enabled);
            }
        });

    }

    private JButton createPositionMinusButton() {

        JButton btn = new JButton("-");
        btn.addActionListener(e -> {

            // JSlider clamps setValue to its range, so at the minimum the value stays put and the
            // same position is still reported. Example: 425 becomes 415, reported as 41.5 mm.
            slPos.setValue(slPos.getValue() - POSITION_SCALE);

            float newPosition = slPos.getValue() / (float) POSITION_SCALE;
            // Rewrites the slider (already at this value) and formats the text directly, since the
            // contribution is told here rather than through the slider's release listener.
            setPosition(newPosition);

            provider.get().getGripNodeContribution().onPositionChanged(newPosition);
        });
        return btn;
    }

    private JButton createForceMinusButton() {

        JButton btn = new JButton("-");
        btn.addActionListener(e -> {
            // One FORCE_SCALE step is 1 %, e.g. 80 becomes 79; the new slider value fires the
            // force change listener, which also reruns updateGripCard.
            slForce.setValue(slForce.getValue() - FORCE_SCALE);
            int newForce = slForce.getValue();

            setForce(newForce);
            provider.get().getGripNodeContribution().onForceChanged(newForce);
        });
        return btn;
    }



    private JButton createSpeedMinusButton() {
        JButton btn = new JButton("-");
        btn.addActionListener(e -> {
            // Speed steps 1.0 mm/s (10 slider units); the slider's model listener also reports the
            // settled value, so the contribution hears this change twice.
            slSpeed.setValue(slSpeed.getValue() - SPEED_SCALE);
            float newSpeed = slSpeed.getValue() / (float) SPEED_SCALE;

            setSpeed(newSpeed);

            provider.get().getGripNodeContribution().onSpeedChanged(newSpeed);
        });
        return btn;

    }

    private JButton createPositionPlusButton() {

        JButton btn = new JButton("+");

        btn.addActionListener(e -> {

            // Clamped at the maximum like the minus button, e.g. 995 on a 0..1000 slider goes to
            // 1000, reported as 100.0 mm.
            slPos.setValue(slPos.getValue() + POSITION_SCALE);

            float newPosition = slPos.getValue() / (float) POSITION_SCALE;

            setPosition(newPosition);
            provider.get().getGripNodeContribution().onPositionChanged(newPosition);
        });

        return btn;
    }

    private JButton createForcePlusButton() {
        JButton btn = new JButton("+");
        btn.addActionListener(e -> {
            slForce.setValue(slForce.getValue() + FORCE_SCALE);

            int newForce = slForce.getValue();

            setForce(newForce);

            provider.get().getGripNodeContribution().onForceChanged(newForce);
        });
        return btn;
    }

    private JButton createSpeedPlusButton() {
        JButton btn = new JButton("+");
        btn.addActionListener(e -> {

            slSpeed.setValue(slSpeed.getValue() + SPEED_SCALE);

            float newSpeed = slSpeed.getValue() / (float) SPEED_SCALE;

            setSpeed(newSpeed);
            provider.get().getGripNodeContribution().onSpeedChanged(newSpeed);

        });
        return btn;

    }

    /**
     * Show the unscaled slider values; slider listeners, setters, keypad callbacks and
     * updateGripCard all rewrite them.
     */
    private JTextField tfPos;
    private JTextField tfForce;
    private JTextField tfSpeed;

    private JTextField createPositionTextField() {
        JTextField tf = new JTextField();

        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A fresh keypad and validator are built on each press, so the allowed range
                // follows the slider's current bounds.
                KeyboardNumberInput<Double> kni = provider.get().getKeyboardInputFactory().createDoubleKeypadInput();
                // The range is the slider bounds unscaled, e.g. a 0..425 slider accepts 0.0 to
                // 42.5.
                InputValidator<Double> iv = provider.get().getInputValidationFactory().createDoubleRangeValidator(slPos.getMinimum() / ((double) POSITION_SCALE),
                        slPos.getMaximum() / (double) POSITION_SCALE);
                kni.setErrorValidator(iv);
                // Parsing the current text throws if the field holds something that is not a
                // number; the card formats it with Locale.ROOT, so a decimal point.
                kni.setInitialValue(Double.parseDouble(tf.getText()));

                kni.show(tfPos, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double value) {

                        // Keeps one decimal to match the slider's tenths, e.g. 42.37 →
                        // round(423.7) = 424 → 42.4.
                        double decimal = Math.round(value * ROUND_TO_TENTH) / ROUND_TO_TENTH;

                        tf.setText(Double.toString(decimal));
                        // The literal 10 equals POSITION_SCALE; if the value changes, the slider
                        // listener then replaces the text with the "%.1f" form.
                        slPos.setValue((int) (decimal * 10));
                        // Reported here because the slider's mouse-release listener never fires
                        // for keypad input.
                        provider.get().getGripNodeContribution().onPositionChanged((float) decimal);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);
        // Keypad only opens while the field is enabled
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            } else {
                // The contains check keeps the listener from being registered twice, which would
                // open two keypads per press.
                if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                    tf.addMouseListener(mouse);
                }
            }
        });
        return tf;
    }

    private JTextField createForceTextField() {

        JTextField tf = new JTextField();

        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Integer> kni = provider.get().getKeyboardInputFactory().createPositiveIntegerKeypadInput();
                // With FORCE_SCALE 1 the bounds are the slider's own: 50..150 with strong mode,
                // otherwise 50..100.
                InputValidator<Integer> iv = provider.get().getInputValidationFactory().createIntegerRangeValidator(slForce.getMinimum() / FORCE_SCALE, slForce.getMaximum() / FORCE_SCALE);
                kni.setErrorValidator(iv);
                // Integer.valueOf throws if the field text is not a whole number, in which case no
                // keypad opens.
                kni.setInitialValue(Integer.valueOf(tf.getText()));

                kni.show(tfForce, new KeyboardInputCallback<Integer>() {
                    @Override
                    public void onOk(Integer value) {
                        tf.setText(Integer.toString(value));
                        // The validator keeps the value within the slider range; the new value
                        // fires the force listener and so reruns updateGripCard.
                        slForce.setValue(value * FORCE_SCALE);
                        provider.get().getGripNodeContribution().onForceChanged(value);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            } else {
                if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                    tf.addMouseListener(mouse);
                }
            }
        });
        return tf;
    }

    private JTextField createSpeedTextField() {
        JTextField tf = new JTextField();

        final MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> kni = provider.get().getKeyboardInputFactory().createDoubleKeypadInput();
                InputValidator<Double> iv = provider.get().getInputValidationFactory().createDoubleRangeValidator(slSpeed.getMinimum() / (double) SPEED_SCALE,
                        slSpeed.getMaximum() / (double) SPEED_SCALE);
                kni.setErrorValidator(iv);
                // Parsed the same way as position, relying on the Locale.ROOT decimal point the
                // card writes.
                kni.setInitialValue(Double.parseDouble(tf.getText()));

                kni.show(tfSpeed, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double value) {

                        // Same tenth rounding as position, e.g. 12.34 becomes 12.3 mm/s, slider
                        // 123.
                        double decimal = Math.round(value * ROUND_TO_TENTH) / ROUND_TO_TENTH;

                        tf.setText(Double.toString(decimal));
                        slSpeed.setValue((int) (decimal * 10));
                        // The slider's model listener also reports a changed value, so this direct
                        // call is one of two reports.
                        provider.get().getGripNodeContribution().onSpeedChanged((float) decimal);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            } else {
                if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                    tf.addMouseListener(mouse);
                }
            }
        });
        return tf;
    }


    private JSlider slPos;
    private JSlider slForce;
    private JSlider slSpeed;


    private JSlider createPositionSlider(int min, int max, int scale) {

        // Starts at 0 with a tick every 50 units, i.e. every 5 mm.
        JSlider slider = new JSlider(min * scale, max * scale, 0);
        slider.setMajorTickSpacing(scale * 5);
        slider.setPaintTicks(true);

        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                // Runs on every change, drag steps included, but updates only the text; the
                // contribution is told on mouse release.
                tfPos.setText(String.format(Locale.ROOT,POSITION_TEXT_FORMAT, slider.getValue() / (double) scale));
            }
        });
        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {

                provider.get().getGripNodeContribution().onPositionChanged(slider.getValue() / (float) scale); // Fine for changes after dragging
            }
        });
        return slider;
    }

    private JSlider createForceSlider(int min, int max, int scale) {

        // Starts at 100 % with ticks every 25 %.
        JSlider slider = new JSlider(min * scale, max * scale, 100 * scale);
        slider.setMajorTickSpacing(scale * 25);
        slider.setPaintTicks(true);

        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                tfForce.setText(String.format(FORCE_TEXT_FORMAT, slider.getValue() / scale));
                // updateGripCard changes this slider's range, which fires this listener and runs
                // updateGripCard again inside the first call; the nested pass finds the range
                // already set, so it causes no further change event.
                updateGripCard(provider.get().getGripNodeContribution());
            }
        });
        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {

                provider.get().getGripNodeContribution().onForceChanged(slider.getValue() / scale); // Fine for changes after dragging
                //update grip card after force slider is released to change brake / speed depending on force changes
                updateGripCard(provider.get().getGripNodeContribution());
            }
        });
        return slider;
    }

    private JSlider createSpeedSlider(int min, int max, int scale) {

        // Starts at its minimum with a tick every 50 units, i.e. every 5 mm/s.
        JSlider slider = new JSlider(min * scale, max * scale, min * scale);
        slider.setMajorTickSpacing(scale * 5);
        slider.setPaintTicks(true);

        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                tfSpeed.setText(String.format(Locale.ROOT,SPEED_TEXT_FORMAT, slider.getValue() / (double) scale));
            }
        });
        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
                provider.get().getGripNodeContribution().onSpeedChanged(slider.getValue() / (float) scale); // Fine for changes after dragging
            }
        });
        // A listener on the model itself reports every settled change, including values set by
        // updateGripCard, setSpeed and the -/+ buttons, and range changes that move the value.
        slider.getModel().addChangeListener(e -> {
            if (!slider.getModel().getValueIsAdjusting()) {
                // The slider is not being actively dragged by the user
                provider.get().getGripNodeContribution().onSpeedChanged(slider.getValue() / (float)scale);
            }
        });
        return slider;
    }

    private JCheckBox cbBasic;
    private JCheckBox cbWait;
    private JCheckBox cbBrake;
    private JCheckBox cbSoft;

    private JPanel createCheckBoxPanel() {
        JPanel panel = new JPanel();
        // hidemode 1 gives hidden checkboxes zero size, so a hidden soft or brake box leaves no
        // blank row.
        panel.setLayout(new MigLayout("hidemode 1", "[]", "10[][]"));
        cbBasic = new JCheckBox("Grip workpiece of unknown size");
        cbSoft =  new JCheckBox("Soft Grip");
        cbWait = new JCheckBox("Wait until Complete");
        cbBrake = new JCheckBox("Set Brake");

        // Each checkbox stores its state first, then reruns updateGripCard so dependent widgets
        // (position row, speed, brake) follow the new setting.
        cbBasic.addActionListener(e -> {
            if (cbBasic.isSelected()) {
                provider.get().getGripNodeContribution().onCheckBoxSimpleChange(CheckBoxStatus.CHECKED);
            } else {
                provider.get().getGripNodeContribution().onCheckBoxSimpleChange(CheckBoxStatus.UNCHECKED);
            }
            updateGripCard(provider.get().getGripNodeContribution());
        });
        cbWait.addActionListener(e -> {
            if (cbWait.isSelected()) {
                provider.get().getGripNodeContribution().onCheckBoxWaitChange(CheckBoxStatus.CHECKED);
            } else {
                provider.get().getGripNodeContribution().onCheckBoxWaitChange(CheckBoxStatus.UNCHECKED);
            }
            updateGripCard(provider.get().getGripNodeContribution());
        });
        // A user choice here can be overridden by updateGripCard, which forces the brake on above
        // 100 % force and off when no brake exists.
        cbBrake.addActionListener(e -> {
            if (cbBrake.isSelected()) {
                provider.get().getGripNodeContribution().onCheckBoxBrakeChange(CheckBoxStatus.CHECKED);
            } else {
                provider.get().getGripNodeContribution().onCheckBoxBrakeChange(CheckBoxStatus.UNCHECKED);
            }
            updateGripCard(provider.get().getGripNodeContribution());
        });
        cbSoft.addActionListener(e -> {
            if (cbSoft.isSelected()) {
                provider.get().getGripNodeContribution().onCheckBoxSoftChange(CheckBoxStatus.CHECKED);
            } else {
                provider.get().getGripNodeContribution().onCheckBoxSoftChange(CheckBoxStatus.UNCHECKED);
            }
            updateGripCard(provider.get().getGripNodeContribution());
        });

        panel.add(cbBasic,"cell 0 0");
        panel.add(cbSoft,"cell 0 1");
        panel.add(cbWait, "cell 0 2");
        panel.add(cbBrake, "cell 0 3");

        return panel;
    }

    private JRadioButton rbGripperOne;
    private JRadioButton rbGripperTwo;

    private JPanel createGripperSelectionPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        rbGripperOne = new JRadioButton("Gripper 1");
        rbGripperTwo = new JRadioButton("Gripper 2");

        //Initially hidden, shown by updateGripCard when needed
        rbGripperOne.setVisible(false);
        rbGripperTwo.setVisible(false);

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbGripperOne);
        bg.add(rbGripperTwo);
        // The ButtonGroup keeps exactly one gripper selected; gripper one is the default until
        // setSelectedGripper changes it.
        rbGripperOne.setSelected(true);

        panel.add(rbGripperOne, "cell 0 0");
        panel.add(rbGripperTwo, "cell 1 0");

        // Action listeners fire only on user clicks; setSelected calls from setSelectedGripper do
        // not trigger them.
        rbGripperOne.addActionListener(e -> {
            provider.get().getGripNodeContribution().onRadioBtnGripperOneSelected();
            updateGripCard(provider.get().getGripNodeContribution());
        });
        rbGripperTwo.addActionListener(e -> {
            provider.get().getGripNodeContribution().onRadioBtnGripperTwoSelected();
            updateGripCard(provider.get().getGripNodeContribution());
        });

        return panel;
    }

    private JToggleButton tbOuter;
    private JToggleButton tbInner;

    private JPanel createDirectionPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "0[]10[]0", "0[]0"));

        Dimension size = new Dimension(100, 50);

        // The toggles have no text of their own; the icon label (north) and caption label (south)
        // are laid out inside each button.
        tbOuter = UiComponentFactory.createToggleButton("");

        JLabel lblTextOuter = new JLabel("Outside", SwingConstants.CENTER);
        JLabel lblIconOuter = new JLabel(EgkImages.getInstance().getGripOuterIcon(), SwingConstants.CENTER);
        tbOuter.setLayout(new BorderLayout());
        tbOuter.add(lblTextOuter, BorderLayout.SOUTH);
        tbOuter.add(lblIconOuter, BorderLayout.NORTH);
        tbOuter.setPreferredSize(size);
        tbOuter.setSize(tbOuter.getPreferredSize());

        tbInner = UiComponentFactory.createToggleButton("");

        JLabel lblTextInner = new JLabel("Inside", SwingConstants.CENTER);
        JLabel lblIconInner = new JLabel(EgkImages.getInstance().getGripInnerIcon(), SwingConstants.CENTER);
        tbInner.setLayout(new BorderLayout());
        tbInner.add(lblTextInner, BorderLayout.SOUTH);
        tbInner.add(lblIconInner, BorderLayout.NORTH);
        tbInner.setPreferredSize(size);
        tbInner.setSize(tbInner.getPreferredSize());

        // Grouping makes the two directions exclusive; neither is selected until
        // setSelectedDirection runs.
        ButtonGroup bg = new ButtonGroup();
        bg.add(tbInner);
        bg.add(tbOuter);

        // Direction clicks only notify the contribution; unlike the checkboxes, they do not rerun
        // updateGripCard.
        tbOuter.addActionListener(e -> provider.get().getGripNodeContribution().onToggleButtonOuterSelected());
        tbInner.addActionListener(e -> provider.get().getGripNodeContribution().onToggleButtonInnerSelected());

        panel.add(tbOuter, "cell 0 0, grow");
        panel.add(tbInner, "cell 1 0, grow");

        return panel;
    }

    public void setSelectedGripper(Gripper gripper) {
        SwingUtilities.invokeLater(() -> {
            // Any gripper other than TWO selects gripper one; setSelected fires no action event,
            // so the contribution is not notified again.
            switch (gripper) {
                case ONE:
                    rbGripperOne.setSelected(true);
                    break;
                case TWO:
                    rbGripperTwo.setSelected(true);
                    break;
                default:
                    rbGripperOne.setSelected(true);
                    break;
            }
        });
    }



    /**
     * Runs immediately rather than via invokeLater, because updateGripCard calls it while already
     * updating other widgets.
     */
    private void setGripperSelectionVisible(boolean visible) {
        rbGripperOne.setVisible(visible);
        rbGripperTwo.setVisible(visible);
    }

    public void setSelectedDirection(GripperDirection direction) {
        SwingUtilities.invokeLater(() -> {

            // Any direction other than INNER selects Outside; as with the gripper, no action
            // listener runs.
            switch (direction) {
                case INNER:
                    tbInner.setSelected(true);
                    break;
                case OUTER:
                    tbOuter.setSelected(true);
                    break;
                default:
                    tbOuter.setSelected(true);
                    break;
            }
        });
    }

    public void setSimpleGrip(CheckBoxStatus status) {
        SwingUtilities.invokeLater(() -> {
            // setSelected does not fire the checkbox's action listener, so loading state does not
            // write it back to the contribution.
            if (status== CheckBoxStatus.CHECKED) {
                cbBasic.setSelected(true);
            } else {
                cbBasic.setSelected(false);
            }
        });
    }

    public void setWaitUntilComplete(CheckBoxStatus status) {
        SwingUtilities.invokeLater(() -> {
            if (status== CheckBoxStatus.CHECKED) {
                cbWait.setSelected(true);
            } else {
                cbWait.setSelected(false);
            }
        });
    }

    public void setPosition(float position) {
        // The slider takes position × 10 truncated, e.g. 42.46 becomes 424; the text line then
        // formats position itself.
        slPos.setValue((int) (position * POSITION_SCALE));
        tfPos.setText(String.format(Locale.ROOT,POSITION_TEXT_FORMAT, position));
    }
    public void setForce(int force) {
        // Changing the force slider fires its listener, so this setter also reruns updateGripCard.
        slForce.setValue(force * FORCE_SCALE);
        tfForce.setText(String.format(FORCE_TEXT_FORMAT, force));
    }
    /**
     * A changed speed value is reported back to the contribution through the slider's model
     * listener.
     */
    public void setSpeed(float speed) { slSpeed.setValue((int) (speed * SPEED_SCALE));
        tfSpeed.setText(String.format(Locale.ROOT,SPEED_TEXT_FORMAT, speed));
    }




    /**
     * Creates the status controls for gripper nodes. This method creates and returns a JPanel containing
     * two buttons: one for gripping and one for releasing. The buttons trigger asynchronous gripper actions
     * via CompletableFutures, and disable themselves while the action is in progress, re-enabling once complete to
     * prevent accidental multiple executions.
     *
     * @return A JComponent containing gripper control buttons with proper asynchronous event handling
     */
    @Override
    public JComponent getStatusControlsComponent() {
        // Two fixed 100-pixel columns hold the buttons, centred in the panel.
        JPanel panel = new JPanel(
                new MigLayout(
                        "al center center",
                        "0[100][100]0",
                        "0[]0"));

        JButton btnGrip = new JButton("Grip");
        JButton btnRelease = new JButton("Release");

        btnGrip.addActionListener(e -> {

            // Both buttons are disabled before submission, so no second grip or release can be
            // queued while one runs.
            btnGrip.setEnabled(false);
            btnRelease.setEnabled(false);

            // The action runs on the installation contribution's executor, keeping the event
            // thread free while the gripper moves.
            CompletableFuture
                    .runAsync(() -> provider.get().gripAction(),
                            provider.get().getInstallationNodeContribution().getExecutor())
                    .whenCompleteAsync((result, error) -> {
                        // whenCompleteAsync runs after both success and failure, so the buttons
                        // come back even if the action throws; invokeLater returns the re-enable
                        // to the event thread.
                        SwingUtilities.invokeLater(() -> {
                            btnGrip.setEnabled(true);
                            btnRelease.setEnabled(true);
                        });
                    });
        });

        btnRelease.addActionListener(e -> {

            btnGrip.setEnabled(false);
            // Same lock-out and restore sequence as the Grip button, with releaseAction as the
            // task.
            btnRelease.setEnabled(false);

            CompletableFuture
                    .runAsync(() -> provider.get().releaseAction(),
                            provider.get().getInstallationNodeContribution().getExecutor())
                    .whenCompleteAsync((result, error) -> {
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
     * Updates the card to the current state of the grip node contribution.
     *
     * @param contribution GripNodeContribution
     */
    public void updateGripCard(GripNodeContribution contribution) {
        // Any exception stops the update at that step and is discarded, so the steps after it are
        // skipped for this call.
        try {

            // set visibility of the Gripper choice on node card
            if (contribution.getNumGrippers() > 1 || contribution.getSelectedGripperIndex() > 0) {
                setGripperSelectionVisible(true);
            } else {
                setGripperSelectionVisible(false);
            }
            // Queued with invokeLater, so the toggle follows after the rest of this update.
            setSelectedDirection(contribution.getGripDirection());

            //UI - Simple grip
            cbBasic.setSelected(contribution.isSimpleGripChecked());

            //UI - Position
            //Check soft mode supported (check on current selected gripper)

            //set soft checkbox visible
            if (contribution.isSoftModeSupported()) {
                // Soft grip is offered only when the selected gripper supports it.
                cbSoft.setVisible(true);
                cbSoft.setEnabled(true);
            } else {
                cbSoft.setVisible(false);
                cbSoft.setEnabled(false);
                // Stores UNCHECKED so soft mode is not kept for a gripper that cannot use it; the
                // speed branch below then takes the non-soft path.
                contribution.onCheckBoxSoftChange(CheckBoxStatus.UNCHECKED);
            }
            // Gripper limits are scaled into slider units, e.g. 0.0..42.5 mm becomes 0..425; a
            // current value outside the new range is clamped by JSlider.
            slPos.setMinimum((int) (contribution.getCurrentSelectedGripperParams().getMinPosition() * POSITION_SCALE));
            slPos.setMaximum((int) (contribution.getCurrentSelectedGripperParams().getMaxPosition() * POSITION_SCALE));

            //set position components invisible if simple grip is chosen
            setVisiblePositionComponents(!contribution.isSimpleGripChecked());

            // Text is rebuilt from the possibly clamped slider value rather than from the stored
            // position.
            tfPos.setText(String.format(Locale.ROOT,POSITION_TEXT_FORMAT, slPos.getValue() / (float) POSITION_SCALE));


            //UI - Force
            slForce.setMinimum(DEFAULT_MIN_FORCE);
            // Force must be settled before the speed and brake steps, which both read slForce.
            if (contribution.isStrongModeSupported()) {
                slForce.setMaximum(DEFAULT_MAX_FORCE);
            } else {
                // Without strong mode force is capped at 100 %, and any higher value is clamped
                // down to it.
                slForce.setMaximum(DEFAULT_MAX_POSITION);
            }

            tfForce.setText(String.format(FORCE_TEXT_FORMAT, slForce.getValue() / FORCE_SCALE));

            //UI - Speed
            if (contribution.isSoftModeChecked() && contribution.isSoftModeSupported()) {
                // In soft mode the user picks speed, bounded above by the speed calculated for the
                // current force, e.g. force 80 passes 0.8f to calculateSpeed.
                setEnabledSpeedComponents(true);
                slSpeed.setMinimum((int) (contribution.getCurrentSelectedGripperParams().getMinVelocity()*SPEED_SCALE));
                slSpeed.setMaximum((int) (contribution.calculateSpeed(slForce.getValue() / (float)DEFAULT_MAX_POSITION) * SPEED_SCALE));
            } else {
                // Outside soft mode the speed row is disabled and its value is derived from force
                // rather than chosen.
                setEnabledSpeedComponents(false);
                slSpeed.setMinimum((int) (contribution.getCurrentSelectedGripperParams().getMinVelocity()*SPEED_SCALE));
                slSpeed.setMaximum((int) (contribution.getCurrentSelectedGripperParams().getMaxGripVelocity()*SPEED_SCALE));
                // Example: force 120 passes 1.2f; if calculateSpeed returned 18.37, the slider
                // gets (int) 183.7 = 183, shown as "18.3". The speed model listener reports the
                // new value.
                slSpeed.setValue((int) (SPEED_SCALE * contribution.calculateSpeed(slForce.getValue()*FORCE_SCALE / (float)DEFAULT_MAX_POSITION)));
            }
            tfSpeed.setText(String.format(Locale.ROOT,SPEED_TEXT_FORMAT, slSpeed.getValue() / (float) SPEED_SCALE));

            //UI - Brake Checkbox
            //check if brake is available
            if (!contribution.isBrakeAvailable()) {
                //unselect
                cbBrake.setSelected(false);
                //hide
                cbBrake.setVisible(false);
                //store
                contribution.onCheckBoxBrakeChange(CheckBoxStatus.UNCHECKED);
            } else if(slForce.getValue() / FORCE_SCALE >100) {
                //set brake checkbox selected
                cbBrake.setSelected(true);
                // Above 100 % force the brake is locked on: e.g. at 120 the box shows checked but
                // disabled and CHECKED is stored. At 100 or below, the next branch restores the
                // stored choice and lets the user change it.
                cbBrake.setVisible(true);
                cbBrake.setEnabled(false);
                //store
                contribution.onCheckBoxBrakeChange(CheckBoxStatus.CHECKED);
            } else {
                cbBrake.setSelected(contribution.isBrakeChecked());
                cbBrake.setVisible(true);
                cbBrake.setEnabled(true);
            }

            //UI - Wait Checkbox
            cbWait.setSelected(contribution.isWaitUntilCompleteChecked());

            // Visibility changes above alter the layout, so the card is laid out again and
            // repainted.
            updateView();
        } catch (Exception e) {
        }
    }

    private void updateView() {
        // revalidate recomputes the MigLayout sizes, which matters with hidemode 1 when boxes
        // appear or vanish.
        revalidate();
        repaint();
    }

}
