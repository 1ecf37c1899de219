package com.norlemex.egk.program.instructions;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.common.MouseReleaseListener;
import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.communication.ModuleType;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * The Grip instruction node is used to grasp a workpiece.
 */
public class GripInstruction extends EgkInstruction {

    private UserInteraction userInteractionApi;
    private DataModel model;
    private UndoRedoManager undoRedoManager;
    private EgkInstallationNodeContribution installationContribution;

    private UUID uuid;

    // Parameter 1: Grip direction (inner diameter / outer diameter)
    private static final String GRIP_DIRECTION_KEY = "GripDirection";
    private static final int DEFAULT_GRIP_DIRECTION = EgkInstruction.DirectionType.OUTER.getValue();

    // Parameter 2: Simple Grip
    private static final String GRIP_SIMPLE_CHECKBOX_KEY = "GripSimpleCheckBox";
    private static final int DEFAULT_GRIP_SIMPLE_CHECKBOX = CheckType.UNCHECKED.getValue();

    // Parameter 2.1: Brake
    private static final String BRAKE_KEY = "BreakCheckBox";
    private static final int DEFAULT_BRAKE = CheckType.CHECKED.getValue();

    // Parameter 2.2: Soft grip
    private static final String SOFT_GRIP_KEY = "SoftGripCheckBox";
    private static final int DEFAULT_SOFT_GRIP = CheckType.UNCHECKED.getValue();


    // Parameter 3 : Gripping position (millimetres)
    private static final String GRIP_POSITION_KEY = "GripPosition";
    private static final float DEFAULT_GRIP_POSITION = 1.0f;

    // Parameter 4 : Gripping force (%)
    private static final String GRIP_FORCE_KEY = "GripForce";
    private static final int DEFAULT_GRIP_FORCE = 100;

    // Parameter 5 : Gripping speed (mm/s)
    private static final String GRIP_SPEED_KEY = "GripSpeed";
    private static final float DEFAULT_GRIP_SPEED = 0.0f;

    // Parameter 6 : Wait Until Complete
    private static final String GRIP_WAIT_UNTIL_COMPLETION_KEY = "GripWaitUntilComplete";
    private static final int DEFAULT_GRIP_WAIT_UNTIL_COMPLETION = CheckType.CHECKED.getValue();

    // Miscellaneous keys (stored as model parameters)
    private static final String MODULE_TYPE_KEY = "GripperType";
    private static final int DEFAULT_MODULE_TYPE = ModuleType.EGU_50_N_B.getModuleNumber();

    // The range values of the selected gripper
    private static final String GRIP_MAXPOS_KEY = "GripMaxPos"; // mm
    private static final float DEFAULT_GRIP_MAXPOS = 100.0f;

    private static final String GRIP_MINPOS_KEY = "GripMinPos"; // mm
    private static final float DEFAULT_GRIP_MINPOS = 0.0f;

    private static final String GRIP_MAXVEL_KEY = "GripMaxVel"; // mm/s
    private static final float DEFAULT_GRIP_MAXVEL = 100.0f;

    private static final String GRIP_MINVEL_KEY = "GripMinVel";
    private static final float DEFAULT_GRIP_MINVEL = 0.0f;

    private static final String GRIP_MINFORCE_KEY = "GripMinForce"; //%
    private static final float DEFAULT_GRIP_MINFORCE = 0.0f;

    private static final String GRIP_MAXFORCE_KEY = "GripMaxForce"; //%
    private static final float DEFAULT_GRIP_MAXFORCE = 100.0f;


    private final SimpleValueFactory valueFactory;

    // Unit in mm
    private Length gripperPosition;

    /*
     * GUI components
     */

    JComponent[] posComponents = new JComponent[6];
    JComponent[] forceComponents = new JComponent[6];
    JComponent[] speedComponents = new JComponent[6];

    // Toggle buttons
    private JToggleButton tbOuter;
    private JToggleButton tbInner;

    // Checkbox
    private JCheckBox cbBasic;
    private JCheckBox cbWait;
    private JCheckBox cbBrake;
    private JCheckBox cbSoft;

    // Slider
    private JSlider slPos;
    private JSlider slForce;
    private JSlider slSpeed;

    // Text field
    private JTextField tfPos;
    private JTextField tfForce;
    private JTextField tfSpeed;

    // Default slider minimum and maximum
    private static final int DEFAULT_MIN_POSITION = 0;
    private static final int DEFAULT_MAX_POSITION = 100;
    private static final int DEFAULT_MIN_FORCE = 50;
    private static final int DEFAULT_MAX_FORCE = 150;
    private static final int DEFAULT_MIN_SPEED = 10;
    private static final int DEFAULT_MAX_SPEED = 25;

    // Scale factors
    private static final int POSITION_SCALE = 10; //slide value / scale -> actual value
    private static final int FORCE_SCALE = 1;
    private static final int SPEED_SCALE = 1000;

    private static final double ROUND_TO_TENTH = 10.0;

    // String format for sliders
    private static final String POSITION_TEXT_FORMAT = "%.1f";
    private static final String FORCE_TEXT_FORMAT = "%d";
    private static final String SPEED_TEXT_FORMAT = "%.2f";

    /*
     * Values we actually need
     */

    // These can be updated by the info from the gripper
    private float minPos = DEFAULT_MIN_POSITION;
    private float maxPos = DEFAULT_MAX_POSITION;
    private float minVel = 0.0f;
    private float maxVel = DEFAULT_MAX_SPEED;
    private float minForce = DEFAULT_MIN_FORCE;
    private float maxForce = 100.0f;
    private ModuleType currentModuleType;
    private boolean isSoftModeSupported = false;

    /**
     * Constructs an instance of this instruction by populating the appropriate
     * field with the passed in parameters.
     *
     * @param changeCommandAction     The listener for the instruction.
     * @param userInteractionApi      The interactive keyboard and grid popup window.
     * @param model                   The data the is specific to an {@link EgkInstruction} instance
     * @param undoRedoManager         The manager for undo/redo functionality.
     * @param installationContribution The root initialization values for getting the gripper.
     */
    public GripInstruction(ActionListener changeCommandAction, UserInteraction userInteractionApi, DataModel model,
                           UndoRedoManager undoRedoManager, EgkInstallationNodeContribution installationContribution) {
        super(changeCommandAction, userInteractionApi, model, undoRedoManager, installationContribution);
        this.userInteractionApi = userInteractionApi;
        this.model = model;
        this.undoRedoManager = undoRedoManager;
        this.installationContribution = installationContribution;
        this.uuid = UUID.randomUUID();
        valueFactory = this.installationContribution
                .getApiProvider()
                .getInstallationAPI()
                .getValueFactoryProvider()
                .getSimpleValueFactory();
        gripperPosition = valueFactory.createLength(1.0, Length.Unit.MM);
    }

    /*
     * USER INTERFACE
     */

    /**
     * Overrides the parent class createNodePanel().
     *
     * <p>
     * A panel of the Grip Instruction's node where gripper direction, the quick
     * actions and the parameters can be configured.
     * </p>
     */
    @Override
    protected JPanel createNodePanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new MigLayout("", "6[]10[]", "[]"));
        panel.add(createCheckBoxPanel(), "cell 0 0");
        panel.add(createDirectionPanel(), "cell 1 0");

        return panel;
    }

    /**
     * Overrides the parent class createPropertiesPanel().
     *
     * <p>
     * A panel of the Grip Instruction's property where Position, Force and Speed
     * can be configured.
     * </p>
     */
    @Override
    protected JPanel createPropertiesPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new MigLayout("", "[grow]", "0[38]0[]"));
        panel.add(new JSeparator(), "dock north, grow");
        panel.add(new JLabel("Parameters"), "cell 0 0");
        panel.add(createSliderPanel(), "cell 0 1, grow");

        return panel;
    }

    /**
     * Overrides the parent class getStatusControlsComponent().
     *
     * <p>
     * The button to execute the grip when manually operating the gripper.
     * </p>
     */
    @Override
    JComponent getStatusControlsComponent() {
        JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));

        // Grip button
        // Create the button
        JButton btnGrip = new JButton("Grip");
        // Set the action listener to the button
        btnGrip.addActionListener(e -> {
            btnGrip.setEnabled(false);
            // The grip runs on the installation's executor, off the Swing thread. The button is
            // re-enabled on the Swing thread whether the grip succeeds or fails, because
            // executeGrip catches its own errors.
            CompletableFuture
                    .runAsync(this::executeGrip, installationContribution.getExecutor())
                    .thenRunAsync(() -> SwingUtilities.invokeLater(() -> btnGrip.setEnabled(true)));
        });
        // Add the button to the pane
        panel.add(btnGrip, "cell 0 0, growx");

        return panel;

    }

    /**
     * Creates a panel where a user can choose between gripping from the
     * inner diameter or outer diameter.
     *
     * @return The constructed panel.
     */
    private JPanel createDirectionPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new MigLayout("", "65[]45[]0", "0[]0"));

        final Dimension size = new Dimension(100, 50);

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

        ButtonGroup bg = new ButtonGroup();
        bg.add(tbInner);
        bg.add(tbOuter);

        tbOuter.addActionListener(e -> 	onToggleButtonOuterSelected());
        tbInner.addActionListener(e -> 	onToggleButtonInnerSelected());

        panel.add(tbOuter, "cell 0 0, grow");
        panel.add(tbInner, "cell 1 0, grow");

        return panel;

    }

    /**
     * Creates a panel witch check boxes to configure configuration parameters.
     *
     * @return The constructed panel.
     */
    private JPanel createCheckBoxPanel() {
        JPanel panel = new JPanel();

        panel.setLayout(new MigLayout("", "[300]", "[][][][]"));

        cbBasic = new JCheckBox("Grip Workpiece of Unknown Size");
        cbSoft = new JCheckBox("Soft Grip");
        cbWait = new JCheckBox("Wait until Complete");
        cbBrake = new JCheckBox("Set Brake/GPE");

        cbBasic.addActionListener(e -> {
            if (cbBasic.isSelected()) {
                onCheckBoxSimpleChange(CheckType.CHECKED);
            } else {
                onCheckBoxSimpleChange(CheckType.UNCHECKED);
            }
            updateInstructionView();
        });

        cbWait.addActionListener(e -> {
            if (cbWait.isSelected()) {
                onCheckBoxWaitChange(CheckType.CHECKED);
            } else {
                onCheckBoxWaitChange(CheckType.UNCHECKED);
            }
            updateInstructionView();
        });

        cbBrake.addActionListener(e -> {
            if (cbBrake.isSelected()) {
                onCheckBoxBrakeChange(CheckType.CHECKED);
            } else {
                onCheckBoxBrakeChange(CheckType.UNCHECKED);
            }
            updateInstructionView();
        });
        cbSoft.addActionListener(e -> {
            if (cbSoft.isSelected()) {
                onCheckBoxSoftChange(CheckType.CHECKED);
            } else {
                onCheckBoxSoftChange(CheckType.UNCHECKED);
            }
            updateInstructionView();
        });

        panel.add(cbBrake, "cell 0 0");
        panel.add(cbBasic, "cell 0 1");
        panel.add(cbWait, "cell 0 2");
        panel.add(cbSoft, "cell 0 3");

        return panel;

    }

    /**
     * Creates a panel witch slider, value buttons and text fields to
     * configure configuration parameters.
     * <p>
     * Parameters are position, force and speed.
     * </p>
     *
     * @return The constructed panel.
     */
    private JPanel createSliderPanel() {
        JPanel panel = new JPanel(new MigLayout("", "11[left]3[]3[grow]3[]3[center]3[left]0", "0[center]10[center]10[center]"));

        // Layout:
        // ---------------------------------------
        // |Position	[-][    [ ]    ][+][tf]    [lblUnit]
        // |Force		[-][    [ ]    ][+][tf]    [lblUnit]
        // |Speed		[-][    [ ]    ][+][tf]    [lblUnit]
        // ---------------------------------------

        // Create labels
        JLabel lblPos = new JLabel("Position");
        JLabel lblForce = new JLabel("Force");
        JLabel lblSpeed = new JLabel("Speed");
        posComponents[0] = lblPos; forceComponents[0] = lblForce; speedComponents[0] = lblSpeed;

        // Create plus and minus button and set their action listener
        JButton btnMinusPos = createPositionMinusButton();
        JButton btnMinusForce = createForceMinusButton();
        JButton btnMinusSpeed = createSpeedMinusButton();
        posComponents[1] = btnMinusPos; forceComponents[1] = btnMinusForce; speedComponents[1] = btnMinusSpeed;

        JButton btnPlusPos = createPositionPlusButton();
        JButton btnPlusForce = createForcePlusButton();
        JButton btnPlusSpeed = createSpeedPlusButton();
        posComponents[2] = btnPlusPos; forceComponents[2] = btnPlusForce; speedComponents[2] = btnPlusSpeed;

        // Create slider
        slPos = createPositionSlider(DEFAULT_MIN_POSITION, DEFAULT_MAX_POSITION, POSITION_SCALE);
        slForce = createForceSlider(DEFAULT_MIN_FORCE, DEFAULT_MAX_FORCE, FORCE_SCALE);
        slSpeed = createSpeedSlider(DEFAULT_MIN_SPEED, DEFAULT_MAX_SPEED, SPEED_SCALE);
        posComponents[3] = slPos; forceComponents[3] = slForce; speedComponents[3] = slSpeed;

        // Create text field
        tfPos = createPositionTextField();
        tfForce = createForceTextField();
        tfSpeed = createSpeedTextField();
        posComponents[4] = tfPos; forceComponents[4] = tfForce; speedComponents[4] = tfSpeed;
        final Dimension tfSize = new Dimension(82, 30);
        tfPos.setPreferredSize(tfSize);
        tfForce.setPreferredSize(tfSize);
        tfSpeed.setPreferredSize(tfSize);

        // Create unit labels (mm, %, mm/s)
        JLabel lblUnitPos = new JLabel("mm");
        JLabel lblUnitForce = new JLabel("%");
        JLabel lblUnitSpeed = new JLabel("mm/s");
        posComponents[5] = lblUnitPos; forceComponents[5] = lblUnitForce; speedComponents[5] = lblUnitSpeed;

        // Add components to layout
        // Add labels
        panel.add(lblPos, "cell 0 0");
        panel.add(lblForce, "cell 0 1");
        panel.add(lblSpeed, "cell 0 2");
        // Add buttons
        panel.add(btnMinusPos, "cell 1 0");
        panel.add(btnMinusForce, "cell 1 1");
        panel.add(btnMinusSpeed, "cell 1 2");
        panel.add(slPos, "cell 2 0, grow");
        panel.add(slForce, "cell 2 1, grow");
        panel.add(slSpeed, "cell 2 2, grow");
        panel.add(btnPlusPos, "cell 3 0");
        panel.add(btnPlusForce, "cell 3 1");
        panel.add(btnPlusSpeed, "cell 3 2");
        // Add text field
        panel.add(tfPos, "cell 4 0");
        panel.add(tfForce, "cell 4 1");
        panel.add(tfSpeed, "cell 4 2");
        // Add unit labels (mm, %, mm/s)
        panel.add(lblUnitPos, "cell 5 0");
        panel.add(lblUnitForce, "cell 5 1");
        panel.add(lblUnitSpeed, "cell 5 2");

        return panel;

    }

    /**
     * Helper for updating the enabling state of the GUI position components.
     *
     * @param enabled Whether any of the components should be enabled.
     */
    private void setEnabledPositionComponents(boolean enabled) {
        // Enabled states are set later on the Swing thread, so they can take effect after the
        // other changes made in the same update.
        SwingUtilities.invokeLater(() -> {
            for (JComponent c : posComponents) {
                c.setEnabled(enabled);
            }
        });
    }

    /**
     * Helper for updating the enabling state of the GUI speed components.
     *
     * @param enabled Whether any of the components should be enabled.
     */
    private void setEnabledSpeedComponents(boolean enabled) {
        SwingUtilities.invokeLater(() -> {
            for (JComponent c : speedComponents) {
                c.setEnabled(enabled);
            }
        });
    }

    /** @return A minus button to subtract 1 mm from the current position. */
    private JButton createPositionMinusButton() {
        JButton btn = new JButton("-");
        btn.addActionListener(e -> {
            // The slider step is one POSITION_SCALE, which is 1 mm. JSlider clamps the value at
            // its limits, so the position stored afterwards stays in range.
            slPos.setValue(slPos.getValue() - POSITION_SCALE);
            try {
                updateGripperPosition(slPos.getValue() / (float)POSITION_SCALE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            setPosition();
        });
        return btn;
    }

    /** @return A minus button to subtract 1 percent from the current force. */
    private JButton createForceMinusButton() {
        JButton btn = new JButton("-");
        btn.addActionListener(e -> {
            slForce.setValue(slForce.getValue() - FORCE_SCALE);
            int newForce = slForce.getValue();
            setForce(newForce);
            onForceChanged(newForce);
        });
        return btn;
    }

    /** @return A minus button to subtract 1 mm/s from the current speed. */
    private JButton createSpeedMinusButton() {
        JButton btn = new JButton("-");
        btn.addActionListener(e -> {
            // One SPEED_SCALE step is 1 mm/s, because the slider counts thousandths of a mm/s.
            slSpeed.setValue(slSpeed.getValue() - SPEED_SCALE);
            float newSpeed = slSpeed.getValue() / (float)SPEED_SCALE;
            setSpeed(newSpeed);
            onSpeedChanged(newSpeed);
        });
        return btn;
    }

    /** @return A plus button to add 1 mm to the current position. */
    private JButton createPositionPlusButton() {
        JButton btn = new JButton("+");
        btn.addActionListener(e -> {
            slPos.setValue(slPos.getValue() + POSITION_SCALE);
            try {
                updateGripperPosition(slPos.getValue() / (float)POSITION_SCALE);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            setPosition();
        });
        return btn;
    }

    /** @return A plus button to add 1 percent to the current force. */
    private JButton createForcePlusButton() {
        JButton btn = new JButton("+");
        btn.addActionListener(e -> {
            slForce.setValue(slForce.getValue() + FORCE_SCALE);
            int newForce = slForce.getValue();
            setForce(newForce);
            onForceChanged(newForce);
        });
        return btn;
    }

    /** @return A plus button to add 1 mm/s to the current speed. */
    private JButton createSpeedPlusButton() {
        JButton btn = new JButton("+");
        btn.addActionListener(e -> {
            slSpeed.setValue(slSpeed.getValue() + SPEED_SCALE);
            float newSpeed = slSpeed.getValue() / (float)SPEED_SCALE;
            setSpeed(newSpeed);
            onSpeedChanged(newSpeed);
        });
        return btn;
    }

    /** @return A text field that lets the user enter a value for the current position. */
    private JTextField createPositionTextField() {
        JTextField tf = new JTextField();
        tf.setHorizontalAlignment(SwingConstants.RIGHT);

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> kni = userInteractionApi.getKeyboardInputFactory().createDoubleKeypadInput();
                InputValidator<Double> iv = userInteractionApi.getInputValidationFactory().createDoubleRangeValidator(slPos.getMinimum() / (double)POSITION_SCALE, slPos.getMaximum() / (double)POSITION_SCALE);
                kni.setErrorValidator(iv);
                // This assumes the field already holds a number. An empty field makes parseDouble
                // throw.
                kni.setInitialValue(Double.parseDouble(tf.getText()));
                kni.show(tfPos, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double value) {
                        // The value is rounded to 0.1 mm, which matches the resolution of the
                        // slider. Example: 12.34 becomes 12.3, which is 123 on the slider.
                        double decimal = (double)Math.round(value * ROUND_TO_TENTH) / ROUND_TO_TENTH;
                        tf.setText(Double.toString(decimal));
                        slPos.setValue((int)(decimal * POSITION_SCALE));
                        try {
                            updateGripperPosition((float)decimal);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        };

        tf.addMouseListener(mouse);
        // The keypad listener is removed while the field is disabled so a press can't open it. It
        // is added back when the field is enabled again, and the check avoids adding it twice.
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            } else if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                tf.addMouseListener(mouse);
            }
        });

        return tf;
    }

    /** @return A text field that lets the user enter a value for the current force. */
    private JTextField createForceTextField() {
        JTextField tf = new JTextField();
        tf.setHorizontalAlignment(SwingConstants.RIGHT);

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Integer> kni = userInteractionApi.getKeyboardInputFactory()
                        .createPositiveIntegerKeypadInput();
                InputValidator<Integer> iv = userInteractionApi.getInputValidationFactory()
                        .createIntegerRangeValidator(slForce.getMinimum() / FORCE_SCALE, slForce.getMaximum() / FORCE_SCALE);
                kni.setErrorValidator(iv);
                // This assumes the field already holds an integer. An empty field or one with a
                // decimal point makes valueOf throw.
                kni.setInitialValue(Integer.valueOf(tf.getText()));
                kni.show(tfForce, new KeyboardInputCallback<Integer>() {
                    @Override
                    public void onOk(Integer value) {
                        tf.setText(Integer.toString(value));
                        slForce.setValue(value * FORCE_SCALE);
                        onForceChanged(value);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            } else if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                tf.addMouseListener(mouse);
            }
        });

        return tf;
    }

    /** @return A text field that lets the user enter a value for the current speed. */
    private JTextField createSpeedTextField() {
        JTextField tf = new JTextField();
        tf.setHorizontalAlignment(SwingConstants.RIGHT);

        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                KeyboardNumberInput<Double> kni = userInteractionApi.getKeyboardInputFactory().createDoubleKeypadInput();
                InputValidator<Double> iv = userInteractionApi.getInputValidationFactory().createDoubleRangeValidator(slSpeed.getMinimum() / (double)SPEED_SCALE, slSpeed.getMaximum() / (double)SPEED_SCALE);
                kni.setErrorValidator(iv);
                kni.setInitialValue(Double.parseDouble(tf.getText()));
                kni.show(tf, new KeyboardInputCallback<Double>() {
                    @Override
                    public void onOk(Double value) {
                        // Speed is also rounded to 0.1 here, although the field shows two
                        // decimals. Example: 12.37 becomes 12.4, which is 12400 on the slider.
                        double decimal = (double)Math.round(value * ROUND_TO_TENTH) / ROUND_TO_TENTH;
                        tf.setText(Double.toString(decimal));

                        slSpeed.setValue((int)(decimal * SPEED_SCALE));
                        onSpeedChanged((float)decimal);
                    }
                });
            }
        };

        tf.addMouseListener(mouse);
        tf.addPropertyChangeListener("enabled", evt -> {
            if (!tf.isEnabled()) {
                tf.removeMouseListener(mouse);
            } else if (!Arrays.asList(tf.getMouseListeners()).contains(mouse)) {
                tf.addMouseListener(mouse);
            }
        });

        return tf;
    }

    /**
     * Creates a position slider.
     *
     * @param min The minimum value of the slider in milimeters.
     * @param max The maximum value of the slider in millimeters.
     * @param scale The factor by which minimum and maximum need to be multiplied for slider and text field integration
     * @return The slider.
     */
    private JSlider createPositionSlider(int min, int max, int scale) {
        // The value starts at 0, and it is clamped to min*scale if the minimum is above zero.
        JSlider slider = new JSlider(min * scale, max * scale, 0);
        slider.setMajorTickSpacing(5 * scale);
        slider.setPaintTicks(true);
        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                tfPos.setText(String.format(Locale.ROOT, POSITION_TEXT_FORMAT, (double)slider.getValue() / scale));
            }
        });
        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // Record change
                try {
                    updateGripperPosition(slider.getValue() / (float)scale);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        return slider;
    }

    /**
     * Creates a force slider.
     *
     * @param min The minimum value of the slider in percent.
     * @param max The maximum value of the slider in percent.
     * @param scale The factor by which minimum and maximum need to be multiplied for slider and text field integration
     * @return The slider.
     */
    private JSlider createForceSlider(int min, int max, int scale) {
        // 50%-100%-150%
        int defaultForce = 100;
        // The force starts at 100 %, which is the middle of the 50 to 150 % default range.
        JSlider slider = new JSlider(min * scale, max * scale, defaultForce * scale);
        slider.setMajorTickSpacing(25 * scale);
        slider.setPaintTicks(true);
        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                tfForce.setText(String.format(Locale.ROOT, FORCE_TEXT_FORMAT, slider.getValue() / scale));
                updateInstructionView();
            }
        });
        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
                onForceChanged(slider.getValue() / scale);
                updateInstructionView();
            }
        });
        return slider;
    }

    /**
     * Creates a speed slider.
     *
     * @param min The minimum value of the slider in millimetres per second.
     * @param max The maximum value of the slider in millimetres per second.
     * @param scale The factor by which minimum and maximum need to be multiplied for slider and text field integration
     * @return The slider.
     */
    private JSlider createSpeedSlider(int min, int max, int scale) {
        // With SPEED_SCALE at 1000 the slider counts thousandths of a mm/s. Example: 10 to 25 mm/s
        // becomes 10000 to 25000.
        JSlider slider = new JSlider(min * scale, max * scale, min * scale);
        slider.setMajorTickSpacing(5 * scale);
        slider.setPaintTicks(true);
        slider.addChangeListener(e -> {
            if (e.getSource() == slider) {
                tfSpeed.setText(String.format(Locale.ROOT, SPEED_TEXT_FORMAT, (double)slider.getValue() / scale));
            }
        });
        slider.addMouseListener(new MouseReleaseListener() {
            @Override
            public void mouseReleased(MouseEvent e) {
                onSpeedChanged((float)slider.getValue() / scale);
            }
        });
        // The model listener also commits speed changes made in code, such as setValue from
        // updateInstructionView, once the value stops adjusting. So a single drag can record the
        // speed twice.
        slider.getModel().addChangeListener(e -> {
            if (!slider.getModel().getValueIsAdjusting()) {
                onSpeedChanged((float)slider.getValue() / scale);
            }
        });
        return slider;
    }

    /**
     * Helper for selecting the most appropriate GUI component to indicate the
     * desired direction.
     *
     * @param direction The direction value to use for querying the GUI component.
     */
    private void setSelectedDirection(DirectionType direction) {
        SwingUtilities.invokeLater(() -> {
            switch (direction) {
                case OUTER:
                    tbOuter.setSelected(true);
                    break;
                case INNER:
                    tbInner.setSelected(true);
                    break;
                default:
                    tbOuter.setSelected(true);
                    break;
            }
        });
    }

    /**
     * Helper for selecting simple grip
     *
     * @param status get status of simple grip
     */
    private void setSimpleGrip(CheckType status) {
        SwingUtilities.invokeLater(() -> {
            if (status == CheckType.CHECKED) {
                cbBasic.setSelected(true);
            } else {
                cbBasic.setSelected(false);
            }
        });
    }

    /**
     * Helper for selecting wait until completion
     *
     * @param status Get status of wait until completion.
     */
    private void setWaitUntilComplete(CheckType status) {
        SwingUtilities.invokeLater(() -> {
            if (status == CheckType.CHECKED) {
                cbWait.setSelected(true);
            } else {
                cbWait.setSelected(false);
            }
        });
    }

    /** Helper for setting the position slider and text field from the stored position */
    private void setPosition() {
        slPos.setValue((int)(getGripPosition() * POSITION_SCALE));
        tfPos.setText(String.format(Locale.ROOT, POSITION_TEXT_FORMAT, getGripPosition()));
    }

    private void setForce(int force) {
        slForce.setValue(force * FORCE_SCALE);
        tfForce.setText(String.format(Locale.ROOT, FORCE_TEXT_FORMAT, force));
    }

    private void setSpeed(float speed) {
        slSpeed.setValue((int)(speed * SPEED_SCALE));
        tfSpeed.setText(String.format(Locale.ROOT, SPEED_TEXT_FORMAT, speed));
    }

    /**
     * Updates the instruction node UI component values from the selected
     * gripper and the stored model values.
     */
    @Override
    public void updateInstructionView() {
        // Any failure here is printed and swallowed, so the view can be left partly updated.
        try {
            // Show the gripper selection if there is more than one gripper or another than the first is selected
            setGripperSelectionVisible(getNumGrippers() > 1 || getSelectedGripperIndex() > 0);
            setSelectedDirection(getGripDirection());

            try {
                this.currentModuleType = getSelectedGripperParams().getModuleType();
                setIntModelKey(MODULE_TYPE_KEY, getSelectedGripperParams().getModuleType().getModuleNumber(), model);
                this.minPos = getSelectedGripperParams().getMinPosition();
                this.maxPos = getSelectedGripperParams().getMaxPosition();
                this.minVel = getSelectedGripperParams().getMinVelocity();
                this.maxVel = getSelectedGripperParams().getMaxGripVelocity();
                // Force limits are kept as a percentage of the gripper's maximum grip force.
                // Example: min force 40 and max grip force 200 give 20 %.
                this.minForce = (getSelectedGripperParams().getMinGripForce() / getSelectedGripperParams().getMaxGripForce()) * 100.0f;
                // With strong mode the upper bound can pass 100 %. Example: allowed force 300
                // against max grip force 200 gives 150 %. Without strong mode it stays at 100 %.
                if(isStrongModeSupported())
                    this.maxForce = (getSelectedGripperParams().getMaxAllowGripForce() / getSelectedGripperParams().getMaxGripForce()) * 100.0f;
                else
                    this.maxForce = 100.0f;
		
                // Store range values in model
                setFloatModelKey(GRIP_MINPOS_KEY, minPos, model);
                setFloatModelKey(GRIP_MAXPOS_KEY, maxPos, model);
                setFloatModelKey(GRIP_MINVEL_KEY, minVel, model);
                setFloatModelKey(GRIP_MAXVEL_KEY, maxVel, model);
                setFloatModelKey(GRIP_MINFORCE_KEY, minForce, model);
                setFloatModelKey(GRIP_MAXFORCE_KEY, maxForce, model);
            } catch (Exception e) {
                // If we can't access the currently selected gripper, use the stored or default values
                this.currentModuleType = ModuleType.getModuleType(model.get(MODULE_TYPE_KEY, DEFAULT_MODULE_TYPE));
                this.minPos = model.get(GRIP_MINPOS_KEY, DEFAULT_GRIP_MINPOS);
                this.maxPos = model.get(GRIP_MAXPOS_KEY, DEFAULT_GRIP_MAXPOS);
                this.minVel = model.get(GRIP_MINVEL_KEY, DEFAULT_GRIP_MINVEL);
                this.maxVel = model.get(GRIP_MAXVEL_KEY, DEFAULT_GRIP_MAXVEL);
                this.minForce = model.get(GRIP_MINFORCE_KEY, DEFAULT_GRIP_MINFORCE);
                this.maxForce = model.get(GRIP_MAXFORCE_KEY, DEFAULT_GRIP_MAXFORCE);
            }

            // If gripper is Small, only Simplegrip is available
            if ((currentModuleType.equals(ModuleType.EGU_50_M_B) ||
                    currentModuleType.equals(ModuleType.EGU_50_N_B) ||
                    currentModuleType.equals(ModuleType.EGU_50_M_SD) ||
                    currentModuleType.equals(ModuleType.EGU_50_N_SD))) {
                onCheckBoxSimpleChange(CheckType.CHECKED);
                setSimpleGrip(CheckType.CHECKED);
                cbBasic.setEnabled(false); //disable changing the simpleGripStatus
            } else {
                cbBasic.setSelected(isSimpleGripChecked());
                cbBasic.setEnabled(true);
            }

            //Soft grip change

            if(isSoftModeSupported()) {
                cbSoft.setVisible(true);
                cbSoft.setEnabled(true);
                cbSoft.setSelected(isSoftModeChecked());
            }
            //Hide softGrip checkBox for the non supported gripper
            else {
                cbSoft.setVisible(false);
                cbSoft.setEnabled(false);
                onCheckBoxSoftChange(CheckType.UNCHECKED);
            }


            // Position
            // Change slider and text field range
            this.slPos.setMinimum((int) (minPos * POSITION_SCALE));
            this.slPos.setMaximum((int) (maxPos * POSITION_SCALE));

            // No position in basic grip mode
            if (currentModuleType.equals(ModuleType.EGU_50_M_B) ||
                    currentModuleType.equals(ModuleType.EGU_50_N_B) ||
                    currentModuleType.equals(ModuleType.EGU_50_M_SD) ||
                    currentModuleType.equals(ModuleType.EGU_50_N_SD)) {
                setEnabledPositionComponents(false);
            } else {
                // Only enable the position slider, if simple grip was not checked
                setEnabledPositionComponents(!isSimpleGripChecked());
            }
            // Initialize text field
            tfPos.setText(String.format(Locale.ROOT, POSITION_TEXT_FORMAT, this.slPos.getValue() / (float)POSITION_SCALE));

            // Update position if it has been changed to out of range
            if (getGripPosition() > maxPos) {
                onPositionChanged(maxPos);
            }
            if (getGripPosition() < minPos) {
                onPositionChanged(minPos);
            }
            // The tick spacing is a tenth of the range. A range under 1 mm gives 0, and then no
            // major ticks are drawn.
            this.slPos.setMajorTickSpacing((int) (((maxPos - minPos) * POSITION_SCALE) / 10.0f));

            //Force
            // change slider and text field range
            this.slForce.setMinimum((int) (minForce * FORCE_SCALE));
            this.slForce.setMaximum((int) (maxForce * FORCE_SCALE));
            this.slForce.setMajorTickSpacing((int) (((maxForce - minForce) * FORCE_SCALE) / 10.0f));

            // Update force if it has been changed to out of range
            if (getGripForce() > maxForce) {
                onForceChanged((int) maxForce);
            }
            if (getGripForce() < minForce) {
                onForceChanged((int) minForce);
            }
            tfForce.setText(String.format(Locale.ROOT, FORCE_TEXT_FORMAT, this.slForce.getValue() / FORCE_SCALE));



            //Speed
            //Exception for Softgrip mode
            if(isSoftModeChecked() && isSoftModeSupported()) {
               setEnabledSpeedComponents(true);
               this.slSpeed.setMinimum((int)(minVel * SPEED_SCALE));
               this.slSpeed.setMaximum((int)((calculateSpeed(this.slForce.getValue()/100.0f)) * SPEED_SCALE));
               this.slSpeed.setMajorTickSpacing((int)( (((calculateSpeed(this.slForce.getValue()/100.0f)) - minVel) * SPEED_SCALE) / 10.0f));
            } else {
               setEnabledSpeedComponents(false);
               this.slSpeed.setMinimum((int) (minVel * SPEED_SCALE));
               this.slSpeed.setMaximum((int) (maxVel * SPEED_SCALE));
               this.slSpeed.setValue((int)(calculateSpeed((this.slForce.getValue() * FORCE_SCALE)/100.0f) * SPEED_SCALE));
               this.slSpeed.setMajorTickSpacing((int)( ((maxVel- minVel) * SPEED_SCALE) / 10.0f));
            }

            // Update speed if it has been changed to out of range
            if (getGripSpeed() > maxVel) {

                onSpeedChanged(calculateSpeed(this.slForce.getValue()/100.0f));
            }
            if (getGripSpeed() < minVel) {
                onSpeedChanged(minVel);
            }
            tfSpeed.setText(String.format(Locale.ROOT, SPEED_TEXT_FORMAT, this.slSpeed.getValue() / (float)SPEED_SCALE));


            // Set checkbox for brake
            if (!isBrakeAvailable()) {
                // Hide checkbox
                cbBrake.setSelected(false);
                cbBrake.setVisible(false);
                onCheckBoxBrakeChange(CheckType.UNCHECKED);
            } else if (slForce.getValue() / FORCE_SCALE > 100) {
                // Automatically select checkbox
                cbBrake.setSelected(true);
                cbBrake.setVisible(true);
                cbBrake.setEnabled(false);
                onCheckBoxBrakeChange(CheckType.CHECKED); // brake is forced on above 100 % force
            } else {
                cbBrake.setSelected(isBrakeChecked());
                cbBrake.setVisible(true);
                cbBrake.setEnabled(true);
            }

            // Set checkbox for wait until completion
            this.cbWait.setSelected(isWaitUntilCompleteChecked());
        } catch (Exception e) {
            System.out.println("Update Instruction View Failed");
            System.out.println(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getName() {
        return "Grip";
    }

    /**
     * {@inheritDoc}.
     */

    @Override
    public void openView() {
        // The order matters. The gripper selection must come first so that updateInstructionView
        // reads that gripper's ranges. Position, force and speed are then written after the slider
        // ranges have been set.
        try {
            // Set selected gripper to gripper one/two
            this.setSelectedGripper(this.getGripperSelection());
            setSelectedDirection(this.getGripDirection());
            setSimpleGrip(this.getSimpleGripStatus());
            updateInstructionView();
            setWaitUntilComplete(this.getWaitUntilComplete());
            setPosition();
            setForce(this.getGripForce());
            setSpeed(this.getGripSpeed());
            super.openView();
        } catch (Exception e) {
            System.out.println("OpenView Failed with exception: " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void generateScript(ScriptWriter writer) {
        System.out.println("Writing script");
        System.out.println("getGripPosition: " + getGripPosition());
        System.out.println("getGripPositionString: " + getGripPositionString());
        System.out.println("Format grip Position to string: " + String.format(Locale.ROOT,"%.2f", getGripPosition()));


        String[] script = ReadScript.readScriptFile("com/norlemex/egk/scripts/egk_grip_program_node.script");

        for(String line : script)
        {
            // A hash of this node's random UUID makes the script's names distinct for each node
            // instance. It is new for every constructed instance.
            line = line.replace("{uid}", String.valueOf(uuid.hashCode()));
            line = line.replace("{gripperIndex}", String.valueOf(getGripperIndex()));
            line = line.replace("{isDirectionOuter}", String.valueOf(getGripDirection() == DirectionType.OUTER));
            line = line.replace("{isWaitForComplete}", String.valueOf(getWaitUntilComplete() == CheckType.CHECKED));
            line = line.replace("{isSimpleGrip}", String.valueOf(getSimpleGripStatus() == CheckType.CHECKED));
            line = line.replace("{isBrake}", String.valueOf(isBrakeChecked()));
            line = line.replace("{position}", String.format(Locale.ROOT, "%.2f", getGripPosition()));
            // The force is sent as a fraction. Example: 120 % becomes "1.20".
            line = line.replace("{force}", String.format(Locale.ROOT, "%.2f", getGripForce() / 100.0f));
            line = line.replace("{speed}", String.format(Locale.ROOT, "%.2f", getGripSpeed()));
            writer.appendLine(line);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String getTitle() {
        // Example titles are "(G2) Grip: OD, 12.5mm", and "Basic Grip: ID" when there is one
        // gripper.
        boolean isLessThanTwoGrippers = getNumGrippers() < 2;
        boolean isBasicGrip =  getSimpleGripStatus() == CheckType.CHECKED;
        boolean isGripperOne = getGripperSelection() == GripperType.GRIPPER_ONE;
        boolean isDirectionOuter = (getGripDirection() == DirectionType.OUTER);
        float position = getGripPosition();

        String strGripper = String.format(Locale.ROOT, "(%s) ", isGripperOne ? "G1" : "G2");
        strGripper = isLessThanTwoGrippers ? "" : strGripper;
        String strType = String.format(Locale.ROOT, "%s", isBasicGrip ? "Basic Grip" : "Grip");
        String strDirection = String.format(Locale.ROOT, "%s", isDirectionOuter ? "OD" : "ID");
        String strPosition = String.format(Locale.ROOT, "%s", isBasicGrip ? "" : String.format(Locale.ROOT, ", %.1fmm", position));

        return String.format(Locale.ROOT, "%s%s: %s%s", strGripper, strType, strDirection, strPosition);
    }

    //=============================================
    // GRIPPER PARAMETER GETTER SETTERS
    //=============================================

    private CheckType getWaitUntilComplete() {
        return CheckType.fromInt(model.get(GRIP_WAIT_UNTIL_COMPLETION_KEY, DEFAULT_GRIP_WAIT_UNTIL_COMPLETION));
    }
    private CheckType getBrake() { return CheckType.fromInt(model.get(BRAKE_KEY, DEFAULT_BRAKE));
    }

    /**
     * If the stored value can't be converted, INNER is returned, although the default direction is
     * OUTER.
     */
    private DirectionType getGripDirection() {
        // Extract Type from index.
        try {
            return DirectionType.fromInt(model.get(GRIP_DIRECTION_KEY, DEFAULT_GRIP_DIRECTION));
        } catch (Exception e) {
            System.out.println("Exception in getGripDirection" + e.getMessage());
        }
        return DirectionType.INNER;
    }

    private CheckType getSimpleGripStatus() {
        return CheckType.fromInt(model.get(GRIP_SIMPLE_CHECKBOX_KEY, DEFAULT_GRIP_SIMPLE_CHECKBOX));
    }

    private CheckType getSoftGripStatus() {return CheckType.fromInt(model.get(SOFT_GRIP_KEY,DEFAULT_SOFT_GRIP));}

    private float getGripPosition() {
        return model.get(GRIP_POSITION_KEY, DEFAULT_GRIP_POSITION);
    }

    private String getGripPositionString() {
        return gripperPosition.toString();
    }

    private int getGripForce() {
        return model.get(GRIP_FORCE_KEY, DEFAULT_GRIP_FORCE);
    }

    private float getGripSpeed() {
        return model.get(GRIP_SPEED_KEY, DEFAULT_GRIP_SPEED);
    }

    /**
     * Each model write goes through the undo/redo manager so that it can be undone as one step.
     */
    private void onToggleButtonOuterSelected() {
        undoRedoManager.recordChanges(() -> model.set(GRIP_DIRECTION_KEY, DirectionType.OUTER.getValue()));
    }

    private void onToggleButtonInnerSelected() {
        undoRedoManager.recordChanges(() -> model.set(GRIP_DIRECTION_KEY, DirectionType.INNER.getValue()));
    }

    private void onCheckBoxSimpleChange(CheckType checked) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_SIMPLE_CHECKBOX_KEY, checked.getValue()));
    }
    private void onCheckBoxWaitChange(CheckType checked) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_WAIT_UNTIL_COMPLETION_KEY, checked.getValue()));
    }


    private void onCheckBoxBrakeChange(CheckType checked) {
        undoRedoManager.recordChanges(() -> model.set(BRAKE_KEY, checked.getValue()));
    }

    private void onCheckBoxSoftChange(CheckType checked) {
        undoRedoManager.recordChanges(() -> model.set(SOFT_GRIP_KEY, checked.getValue()));
    }

    private void onPositionChanged(double position) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_POSITION_KEY, (float) position));
    }


    private void onForceChanged(int force) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_FORCE_KEY, force));
    }

    private void onSpeedChanged(float speed) {
        undoRedoManager.recordChanges(() -> model.set(GRIP_SPEED_KEY, speed));
    }

    /**
     * Executes the grip command based on the settings selected in the GUI nodes instruction.
     */
    public void executeGrip() {

        // The brake setting is applied before every grip, including a basic grip.
        try {
            getGripperSupplier().get().setBrakingEnabled(isBrakeChecked());
            // Execute grip command
            boolean isDirectionOuter = getGripDirection() == DirectionType.OUTER;
            if (getSimpleGripStatus() == CheckType.CHECKED) {
                // Basic Grip without knowing the position
                System.out.println(String.format(Locale.ROOT,"simpleGrip(isDirectionOuter: %b, gripForce: %f, gripSpeed: %f", isDirectionOuter, getGripForce() / 100.0f, getGripSpeed()));
                getGripperSupplier().get().simpleGrip(isDirectionOuter, getGripForce() / 100.0f, getGripSpeed());
            } else {
                System.out.println(String.format(Locale.ROOT,
                        "grip(isDirectionOuter: %b, gripPosition: %f, gripForce: %f, gripSpeed: %f",
                        isDirectionOuter, getGripPosition(), getGripForce() / 100.0f, getGripSpeed()));
                getGripperSupplier().get().grip(isDirectionOuter, getGripPosition(), getGripForce() / 100.0f, getGripSpeed());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void HelpAction(JComponent parent) {
        helpPopUp = new HelpPopUp(parent);
        helpPopUp.startPopup(HelpPopUp.HelpWindow.GRIP);
    }

    /**
     * get Status is simple Grip
     * @return true if simple grip has status checked
     */
    private boolean isSimpleGripChecked()
    {
        return getSimpleGripStatus().equals(CheckType.CHECKED);
    }

    private boolean isWaitUntilCompleteChecked()
    {
        return getWaitUntilComplete().equals(CheckType.CHECKED);
    }

    private boolean isBrakeChecked()
    {
        return getBrake().equals(CheckType.CHECKED);
    }

    private boolean isSoftModeChecked() {return getSoftGripStatus().equals(CheckType.CHECKED);}

    /**
     * Speed is the force fraction times maxVel. Example: 0.5 times 30 mm/s gives 15 mm/s.
     */
    private float calculateSpeed(float force) throws Exception
    {
        return force * maxVel;

    }
    // Update gripper position
    private void updateGripperPosition(float position) throws Exception {

            gripperPosition = valueFactory.createLength(position, Length.Unit.MM);
            onPositionChanged(position);

    }

}
