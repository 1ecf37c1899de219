/*
 * Provides the editor and runtime behaviour for a gripper positioning program node. Swing panels
 * let the user choose a relative or absolute move, a target position and speed, and brake and wait
 * options. Each edit is written into the DataModel through the UndoRedoManager, so the model is
 * the single store of values. openView and updateInstructionView read the model back into the
 * widgets and clamp it to the selected gripper's limits. generateScript fills a script template
 * from the same values, while the Execute button runs executePosition on the installation's
 * executor to move the gripper directly. Sliders hold integers in hundredths, so every transfer
 * between slider and millimetres multiplies or divides by 100.
 */
package com.norlemex.egk.program.instructions;

import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.common.MouseReleaseListener;
import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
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
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class PositionInstruction extends EgkInstruction{

  /**
   * Services passed to the constructor and kept here for the keypad popups, the model reads and
   * the undo-recorded writes in this class.
   */
  private UserInteraction userInteractionApi;
  private DataModel model;
  private UndoRedoManager undoRedoManager;
  private EgkInstallationNodeContribution installationContribution;

  // default values
  private static final String POSITION_WAIT_UNTIL_COMPLETION_KEY="PositioningWaitUntilComplete";
  /**
   * DataModel keys with their fallbacks; model.get returns the fallback when a key is absent, so a
   * fresh node starts relative, at 1.0 mm and 10.0 mm/s, with wait and brake on.
   */
  private static final int DEFAULT_POSITION_WAIT_UNTIL_COMPLETION= CheckType.CHECKED.getValue();
  private static final String BRAKE_KEY = "BreakCheckBox";
  private static final boolean DEFAULT_BRAKE = true;
  private static final String POSITION_TYPE_KEY="PositioningType";
  private static final int DEFAULT_POSITION_TYPE= PositionType.RELATIVE.getValue();
  private static final String POSITION_POSITION_KEY = "PositioningPosition";
  private static final float DEFAULT_POSITION_POSITION = 1.0f;
  private static final String POSITION_SPEED_KEY = "PositioningSpeed";
  private static final float DEFAULT_POSITION_SPEED = 10.0f;
  /**
   * These four keys hold ranges already multiplied by the scale, for example 16.5 mm stored as
   * 1650, so they can be used directly as slider bounds when the gripper parameters can't be read.
   */
  private static final String POSITION_MAXPOS_KEY = "PositioningMaxPos";
  private static final float DEFAULT_POSITION_MAXPOS = 100.f;
  private static final String POSITION_MINPOS_KEY = "PositioningMinPos";
  private static final float DEFAULT_POSITION_MINPOS = 0.f;
  private static final String POSITION_MAXVEL_KEY = "PositioningMaxVel";
  private static final float DEFAULT_POSITION_MAXVEL = 100.f;
  private static final String POSITION_MINVEL_KEY = "PositioningMinVel";
  private static final float DEFAULT_POSITION_MINVEL = 0.f;

  // components
  private JCheckBox cbWait;
  private JRadioButton rbRelative,rbAbsolute;

  // constants for the slider
  private static final int DEFAULT_MIN_POSITION=-165;
  /**
   * Initial ranges in whole units, before scaling; createSliderPanel multiplies them by 100, so
   * the position slider starts at -16500..16500 and speed at 1000..12500 until
   * updateInstructionView replaces them.
   */
  private static final int DEFAULT_MAX_POSITION=165;
  private static final int DEFAULT_MIN_SPEED=10;
  private static final int DEFAULT_MAX_SPEED=125;
  /**
   * A scale of 100 makes one slider step 0.01 mm or 0.01 mm/s, while the text fields show one
   * decimal through the format strings.
   */
  private static final int POSITION_SCALE = 100;
  private static final int SPEED_SCALE = 100;
  private static final String POSITION_TEXT_FORMAT="%.1f";
  private static final String SPEED_TEXT_FORMAT="%.1f";

  /**
   * Per-row components in column order: label, minus button, plus button, slider, text field, unit
   * label; filled in createSliderPanel.
   */
  JComponent[] posComponents = new JComponent[6];
  JComponent[] speedComponents = new JComponent[6];

  private JSlider slPos,slSpeed;
  private JTextField tfPos,tfSpeed;
  private JCheckBox cbBrake;

  /**
   * Limits last read from the gripper parameters; they start at 0..100 and are overwritten on each
   * successful updateInstructionView.
   */
  private float minPos=0.f,maxPos=100.0f,minVel=0f,maxVel=100f;

  /**
   * Widget fields stay null until createNodePanel and createPropertiesPanel build them; the
   * constructor only stores the dependencies.
   */
  public PositionInstruction(ActionListener changeCommandAction, UserInteraction userInteractionApi, DataModel model, UndoRedoManager undoRedoManager, EgkInstallationNodeContribution installationContribution) {
    super(changeCommandAction, userInteractionApi, model, undoRedoManager, installationContribution);
    this.userInteractionApi = userInteractionApi;
    this.model = model;
    this.undoRedoManager = undoRedoManager;
    this.installationContribution = installationContribution;
  }

  @Override
  protected JPanel createNodePanel() {
    JPanel panel = new JPanel();
    // Two columns separated by 10 px, with a 34 px top inset for the single row.
    panel.setLayout(new MigLayout("","[]10[]","34[]"));
    panel.add(createCheckBoxPanel(), "cell 0 0");
    panel.add(createDirectionInfoPanel(),"cell 1 0, center");
    return panel;
  }



  @Override
  protected JPanel createPropertiesPanel() {
    JPanel panel = new JPanel();
    // Row 0 is fixed at 76 px for the label and radio buttons; the slider panel spans all three
    // columns in row 1.
    panel.setLayout(new MigLayout("","[][grow][grow]","0[76]0[]"));
    panel.add(new JSeparator(), "dock north, grow");
    panel.add(new JLabel("Parameters"), "cell 0 0");
    panel.add(createPositionTypePanel(),"cell 1 0, center");
    panel.add(createSliderPanel(),"cell 0 1, span 3 1, grow");
    return panel;
  }



  @Override
  JComponent getStatusControlsComponent(){
    JPanel panel = new JPanel(new MigLayout("al right center","0[150]0","0[]0"));
    JButton btn = new JButton("Execute"); 
    // The button is disabled first so another press can't queue a second move while one runs.
    // executePosition catches its own exceptions, so the future completes normally and the
    // follow-up stage runs; it posts the re-enable to the Swing thread with invokeLater.
    btn.addActionListener((ActionEvent evt) -> {
        btn.setEnabled(false);
        CompletableFuture.runAsync(()->executePosition(),installationContribution.getExecutor())
        .thenRunAsync(()->SwingUtilities.invokeLater(()->btn.setEnabled(true)));
    });
    panel.add(btn,"cell 0 0, growx");
    return panel;
  }

  private JPanel createDirectionInfoPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("","65[]45[]0","1[]0"));
    JLabel lblPosDirectionInfo = new JLabel(
        "<html>The direction of relative movement is no longer selected using an \"inside\" or \"outside\" button. "
            + "Instead, simply input a negative or positive value in the position field.</html>");
    panel.add(lblPosDirectionInfo);
    return panel;
  }

  private JPanel createCheckBoxPanel(){
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("", "[300]", "[][]"));
    cbWait = new JCheckBox("Wait until Complete");
    cbBrake = new JCheckBox("Set Brake/GPE");
    // The selection is stored as the CheckType's integer value, one undo step per click.
    cbWait.addActionListener((ActionEvent event) -> {
      if (cbWait.isSelected()) {
        onCheckBoxWaitChange(CheckType.CHECKED);
      } else {
        onCheckBoxWaitChange(CheckType.UNCHECKED);
      }
    });
    // The brake state is stored as a plain boolean under BRAKE_KEY.
    cbBrake.addActionListener((ActionEvent event) -> {
        onBrakeChange(cbBrake.isSelected());
     });
    panel.add(cbBrake,"cell 0 0");
    panel.add(cbWait,"cell 0 1");
    return panel; 
  }

  private JPanel createPositionTypePanel(){
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("","0[]10[]0","0[]0"));

    rbRelative= new JRadioButton("Relative");
    rbAbsolute= new JRadioButton("Absolute");
    // The ButtonGroup keeps the two choices mutually exclusive.
    ButtonGroup bg = new ButtonGroup();
    bg.add(rbRelative);
    bg.add(rbAbsolute);
    panel.add(rbRelative,"cell 0 0");
    panel.add(rbAbsolute,"cell 1 0");

    // The model is written before updateInstructionView runs, because that method reads the type
    // from the model to switch the position range.
    rbRelative.addActionListener((ActionEvent evt) -> {
      onRadioBtnRelativeSelected();
      updateInstructionView();
    });
    rbAbsolute.addActionListener((ActionEvent evt) -> {
      onRadioBtnAbsoluteSelected();
      updateInstructionView();
    });

    return panel;
  }

  private JPanel createSliderPanel(){
    // Six columns line up with the six entries of each component array, for the position row and
    // the speed row.
    JPanel panel = new JPanel(new MigLayout("","11[left]3[]3[grow]3[]3[center]3[left]0","0[center]10[center]10[center]"));

    // define each component
    JLabel lblPos = new JLabel("Position");
    JLabel lblSpeed = new JLabel("Speed");
    posComponents[0] = lblPos; speedComponents[0] = lblSpeed;
    JButton btnMinusPos = createPositionMinusButton();
    JButton btnMinusSpeed = createSpeedMinusButton();
    posComponents[1] = btnMinusPos; speedComponents[1] = btnMinusSpeed;
    JButton btnPlusPos = createPositionPlusButton();
    JButton btnPlusSpeed = createSpeedPlusButton();
    posComponents[2] = btnPlusPos; speedComponents[2] = btnPlusSpeed;
    slPos = createPositionSlider(DEFAULT_MIN_POSITION,DEFAULT_MAX_POSITION,POSITION_SCALE);
    slSpeed = createSpeedSlider(DEFAULT_MIN_SPEED,DEFAULT_MAX_SPEED,SPEED_SCALE);
    posComponents[3] = slPos; speedComponents[3] = slSpeed;
    tfPos = createPositionTextField();
    tfSpeed = createSpeedTextField();
    posComponents[4] = tfPos; speedComponents[4] = tfSpeed;
    // Both fields share one preferred size of 82 by 30 px.
    Dimension tfSize = new Dimension(82,30);
    tfPos.setPreferredSize(tfSize); tfSpeed.setPreferredSize(tfSize);
    JLabel lblUnitPos = new JLabel("mm");
    JLabel lblUnitSpeed = new JLabel("mm/s");
    posComponents[5] = lblUnitPos; speedComponents[5] = lblUnitSpeed;

    // adding to panel
    panel.add(lblPos,"cell 0 0");
    panel.add(lblSpeed,"cell 0 1");
    panel.add(btnMinusPos,"cell 1 0");
    panel.add(btnMinusSpeed,"cell 1 1");
    panel.add(slPos,"cell 2 0, grow");
    panel.add(slSpeed,"cell 2 1, grow");
    panel.add(btnPlusPos,"cell 3 0");
    panel.add(btnPlusSpeed,"cell 3 1");
    panel.add(tfPos,"cell 4 0");
    panel.add(tfSpeed,"cell 4 1");
    panel.add(lblUnitPos,"cell 5 0");
    panel.add(lblUnitSpeed,"cell 5 1");

    return panel;
  }

  private JButton createPositionMinusButton() {
    JButton btn = new JButton("-");
    btn.addActionListener((ActionEvent evt) -> {
      // The step is 1.0 mm, clamped at the slider minimum converted back to mm. With a minimum of
      // -16.5 and text -16.0, -17.0 falls below it, so -16.5 is used. setPosition updates the
      // widgets, then onPositionChanged records the model.
      float currentPosition =  Float.parseFloat(tfPos.getText());
      float min = slPos.getMinimum() / (float) POSITION_SCALE;
      if(currentPosition-1.0f<min){
        currentPosition = min;
      }
      else{
        currentPosition -= 1.0f;
      }      
      setPosition(currentPosition);
      onPositionChanged(currentPosition);
    });
    return btn;
  }

  private JButton createSpeedMinusButton() {
    JButton btn = new JButton("-");
    btn.addActionListener((ActionEvent evt) -> {
      // Same stepping for speed: with a minimum of 10.0 and text 10.5, 9.5 falls below it, so the
      // speed becomes 10.0.
      float currentSpeed =  Float.parseFloat(tfSpeed.getText());
      float min = slSpeed.getMinimum() / (float) SPEED_SCALE;
      if(currentSpeed-1.0f<min){
        currentSpeed = min;
      }
      else{
        currentSpeed -= 1.0f;
      }      
      setSpeed(currentSpeed);
      onSpeedChanged(currentSpeed);
    });
    return btn;
  }

  private JButton createPositionPlusButton() {
    JButton btn = new JButton("+");
    btn.addActionListener((ActionEvent evt) -> {
      // With a maximum of 16.5 and text 16.0, 17.0 exceeds it, so the position is clamped to 16.5
      // instead.
      float currentPosition =  Float.parseFloat(tfPos.getText());
      float max = slPos.getMaximum() / (float) POSITION_SCALE;
      if(currentPosition+1.0f>max){
        currentPosition = max;
      }
      else{
        currentPosition += 1.0f;
      }      
      setPosition(currentPosition);
      onPositionChanged(currentPosition);
    });
    return btn;
  }
  
  private JButton createSpeedPlusButton() {
    JButton btn = new JButton("+");
    btn.addActionListener((ActionEvent evt) -> {
      // The speed is clamped at the slider maximum in mm/s, read at click time so it follows the
      // latest gripper limits.
      float currentSpeed =  Float.parseFloat(tfSpeed.getText());
      float max = slSpeed.getMaximum() / (float) SPEED_SCALE;
      if(currentSpeed+1.0f>max){
        currentSpeed = max;
      }
      else{
        currentSpeed += 1.0f;
      }      
      setSpeed(currentSpeed);
      onSpeedChanged(currentSpeed);
    });
    return btn;
  }

  private JTextField createPositionTextField(){
    JTextField tf = new JTextField();
    tf.setHorizontalAlignment(JTextField.RIGHT);

    MouseAdapter mouse = new MouseAdapter(){
        @Override public void mousePressed(MouseEvent e){
          // The keypad is built on each press, and its validator takes the slider's current bounds
          // divided by the scale. Typed limits therefore match the range set by the last
          // updateInstructionView. The initial value is parsed from the field text.
          KeyboardNumberInput<Double> kni = userInteractionApi.getKeyboardInputFactory().createDoubleKeypadInput();
          InputValidator<Double> iv = userInteractionApi.getInputValidationFactory().createDoubleRangeValidator(slPos.getMinimum()/(double)POSITION_SCALE, slPos.getMaximum()/(double)POSITION_SCALE);
          kni.setErrorValidator(iv);
          kni.setInitialValue(Double.parseDouble(tf.getText()));
          kni.show(tfPos,new KeyboardInputCallback<Double>(){
            @Override public void onOk(Double value){
              // Rounds to two decimals: 12.345 gives round(1234.5) = 1235, so 12.35. The field
              // shows Double.toString of that value rather than the one-decimal format used
              // elsewhere.
              double decimal = ((double) Math.round(value*POSITION_SCALE)/(double) POSITION_SCALE);
              tf.setText(Double.toString(decimal));
              slPos.setValue((int)(decimal*POSITION_SCALE));
              onPositionChanged((float)decimal);
            }
          });
        }
    };
    tf.addMouseListener(mouse);
    // While the field is disabled the keypad listener is removed, so clicks open nothing. It is
    // re-added on enable, and the contains check keeps it from being registered twice.
    tf.addPropertyChangeListener("enabled", (PropertyChangeEvent evt) -> {
        if(!tf.isEnabled()){
          tf.removeMouseListener(mouse);
        }
        else if(!Arrays.asList(tf.getMouseListeners()).contains(mouse)){
          tf.addMouseListener(mouse);
        }
    });

    return tf;
    }

  private JTextField createSpeedTextField(){
    JTextField tf = new JTextField();
    tf.setHorizontalAlignment(JTextField.RIGHT);

    MouseAdapter mouse = new MouseAdapter(){
        @Override public void mousePressed(MouseEvent e){
          KeyboardNumberInput<Double> kni = userInteractionApi.getKeyboardInputFactory().createDoubleKeypadInput();
          // The speed keypad is bounded by the speed slider's current range in mm/s, and its
          // result is rounded to hundredths the same way.
          InputValidator<Double> iv = userInteractionApi.getInputValidationFactory().createDoubleRangeValidator(slSpeed.getMinimum()/(double) SPEED_SCALE, slSpeed.getMaximum()/(double) SPEED_SCALE);
          kni.setErrorValidator(iv);
          kni.setInitialValue(Double.parseDouble(tf.getText()));
          kni.show(tf,new KeyboardInputCallback<Double>(){
            @Override public void onOk(Double value){
              double decimal = ((double) Math.round(value*SPEED_SCALE)/(double) SPEED_SCALE);
              tf.setText(Double.toString(decimal));
              slSpeed.setValue((int)(decimal*SPEED_SCALE));
              onSpeedChanged((float)decimal);
            }
          });
        }
    };
    tf.addMouseListener(mouse);
    tf.addPropertyChangeListener("enabled", (PropertyChangeEvent evt) -> {
        if(!tf.isEnabled()){
          tf.removeMouseListener(mouse);
        }
        else if(!Arrays.asList(tf.getMouseListeners()).contains(mouse)){
          tf.addMouseListener(mouse);
        }
    });

    return tf;
    }

  private JSlider createPositionSlider(int min, int max, int scale){
    // Bounds arrive in whole units and are multiplied by scale here; the slider starts at its
    // minimum.
    JSlider slider= new JSlider(min*scale,max*scale,min*scale);
    slider.setMajorTickSpacing(scale*10);
    slider.setPaintTicks(true);
    // The change listener only mirrors the value into the text field, for drags and setValue calls
    // alike. The model is written only on mouse release, so one drag yields one undo step rather
    // than one per tick.
    slider.addChangeListener((ChangeEvent e) -> {
        if(e.getSource() == slider) {
          tfPos.setText(String.format(Locale.ROOT,POSITION_TEXT_FORMAT,slider.getValue()/(double)scale));
        }
    });
    slider.addMouseListener(new MouseReleaseListener(){
        @Override public void mouseReleased(MouseEvent e){
          onPositionChanged((float)slider.getValue()/(float)scale);
        }
    }); 
    return slider;
  }

  private JSlider createSpeedSlider(int min, int max, int scale){
    JSlider slider= new JSlider(min*scale,max*scale,min*scale);
    slider.setMajorTickSpacing(scale*10);
    slider.setPaintTicks(true);
    slider.addChangeListener((ChangeEvent e) -> {
        if(e.getSource() == slider) {
          tfSpeed.setText(String.format(Locale.ROOT,SPEED_TEXT_FORMAT,slider.getValue()/(double)scale));
        }
    });
    slider.addMouseListener(new MouseReleaseListener(){
        @Override public void mouseReleased(MouseEvent e){
          onSpeedChanged((float)slider.getValue()/(float)scale);
        }
    }); 
    return slider;
  }

  // used only for update view
  private void setWaitUntilComplete(CheckType status){
    // Posted to the Swing thread; setSelected fires no ActionEvent, so this doesn't record another
    // model change.
    SwingUtilities.invokeLater(() -> {
        if(status== CheckType.CHECKED){
          cbWait.setSelected(true);
        }
        else{
          cbWait.setSelected(false);
        }
    });
  }

  private void setSelectedPositionType(PositionType positionType){
    SwingUtilities.invokeLater(() -> {
        // Any type other than ABSOLUTE selects Relative.
        switch(positionType){
          case ABSOLUTE: rbAbsolute.setSelected(true); break;
          default: rbRelative.setSelected(true); break;
        }
    });
  }

  private void setPosition(float position){
    // setValue triggers the slider's change listener, which writes the text; the setText that
    // follows replaces it with the float formatted to one decimal. For 12.34, the slider gets 1234
    // (truncated) and the text "12.3".
    slPos.setValue((int)(position*POSITION_SCALE));
    tfPos.setText((String.format(Locale.ROOT,POSITION_TEXT_FORMAT,position)));
  }

  private void setSpeed(float speed){
    slSpeed.setValue((int)(speed*SPEED_SCALE));
    tfSpeed.setText((String.format(Locale.ROOT,SPEED_TEXT_FORMAT,speed)));
  }

  @Override
  public void updateInstructionView(){
      // The outer catch swallows any exception, so a failed refresh leaves the widgets partly
      // updated instead of propagating.
      try{
            // Setup enabled/disabled/selected state
            setGripperSelectionVisible(getNumGrippers()>1||getSelectedGripperIndex()>0); 
            // cb's
            cbWait.setSelected(isWaitForCompleteChecked());
            // Without a brake, the box is hidden and the model is forced to false, so both the
            // script and executePosition see false. This records an undo step on every refresh.
            if (isBrakeAvailable()) {
              cbBrake.setSelected(isBrakeChecked());
              cbBrake.setVisible(true);
              cbBrake.setEnabled(true);
            } else {
              // setting the model since this is not in the ui
              cbBrake.setSelected(false);
              cbBrake.setVisible(false);
              cbBrake.setEnabled(false);
              onBrakeChange(false);
            }
           
            // Retrieve the maximum and minimum values for position and speed
            try { 
              // Speed bounds always come from the gripper's velocity limits. Position bounds
              // depend on the stored type: absolute uses the gripper's min and max position, and
              // relative is symmetric, so a range of 20 gives -20..20.
              minVel = getSelectedGripperParams().getMinVelocity();
              maxVel = getSelectedGripperParams().getMaxVelocity();
              // setting the max and min ranges of the sliders and text fields
              // depending which one is selected
              if(model.get(POSITION_TYPE_KEY, DEFAULT_POSITION_TYPE) == PositionType.ABSOLUTE.getValue()){  
                maxPos = getSelectedGripperParams().getMaxPosition();
                minPos = getSelectedGripperParams().getMinPosition();
                slPos.setMajorTickSpacing(500);
              }
              else{
                maxPos = getSelectedGripperParams().getMaxPositionRange();
                minPos = getSelectedGripperParams().getMaxPositionRange()*-1.0f;
                slPos.setMajorTickSpacing(1000);
              }
              // Slider bounds are stored as hundredths of a millimetre, so a range of -16.5 to
              // 16.5 mm becomes -1650 to 1650.
              slPos.setMinimum((int)(minPos*POSITION_SCALE));
              slPos.setMaximum((int)(maxPos*POSITION_SCALE));
              slSpeed.setMinimum((int)(minVel*SPEED_SCALE));
              slSpeed.setMaximum((int)(maxVel*SPEED_SCALE));
              // A tenth of the span replaces the spacing set in the branch above: -16.5..16.5
              // gives 33 * 100 / 10 = 330.
              slPos.setMajorTickSpacing((int)((maxPos-minPos)*POSITION_SCALE/10.f));
              slSpeed.setMajorTickSpacing((int)((maxVel-minVel)*SPEED_SCALE/10.f));
              
              // checking if the model value is outside the range
              // if so, set the model to the max or min
              if(getPosition()>maxPos) setFloatModelKey(POSITION_POSITION_KEY, maxPos, model);
              if(getPosition()<minPos) setFloatModelKey(POSITION_POSITION_KEY, minPos, model);
              if(getSpeed()>maxVel) setFloatModelKey(POSITION_SPEED_KEY, maxVel, model);
              if(getSpeed()<minVel) setFloatModelKey(POSITION_SPEED_KEY, minVel, model);
              // save the scaled ranges into the model for use when the gripper parameters are unavailable
              setFloatModelKey(POSITION_MINPOS_KEY, minPos*POSITION_SCALE, model);
              setFloatModelKey(POSITION_MAXPOS_KEY, maxPos*POSITION_SCALE, model);
              setFloatModelKey(POSITION_MINVEL_KEY, minVel*SPEED_SCALE, model);
              setFloatModelKey(POSITION_MAXVEL_KEY, maxVel*SPEED_SCALE, model);
            } catch (Exception e) { 
              System.out.println("Exception while getting Max and Min Position. Using the model.");
              // This runs if reading the parameters throws, possibly after some bounds were
              // already set. Saved scaled ranges are used, or else 0..10000, meaning 0 to 100 mm
              // and 0 to 100 mm/s.
              slPos.setMaximum((int)model.get(POSITION_MAXPOS_KEY, 10000.f));
              slPos.setMinimum((int)model.get(POSITION_MINPOS_KEY, 0.f));
              slSpeed.setMinimum((int)model.get(POSITION_MINVEL_KEY, 0.f));
              slSpeed.setMaximum((int)model.get(POSITION_MAXVEL_KEY, 10000.f));
            }
      } catch (Exception e) {
      }

  }

  @Override
  public String getName(){
    return "Position";
  }

  @Override
  public void openView() {
    // Selection and type are posted first, then updateInstructionView sets the ranges and clamps
    // the model. Position and speed are read after that, so the widgets show the clamped values.
    setSelectedGripper(getGripperSelection());
    setSelectedPositionType(getPositionType());
    updateInstructionView();
    setWaitUntilComplete(getWaitUntilComplete());
    setPosition(getPosition());
    setSpeed(getSpeed());
    super.openView();
  }

  @Override
  public String getTitle() {
    // For two grippers with gripper two, absolute, at 12.34 mm, this gives "(G2) Absolute:12.3mm".
    // With one gripper it gives "Relative:1.0mm". Any selection other than GRIPPER_ONE is labelled
    // G2.
    boolean isLessThanTwoGrippers = getNumGrippers() < 2;
    boolean isGripperOne = getGripperSelection() == GripperType.GRIPPER_ONE;
    boolean isRelative = getPositionType() == PositionType.RELATIVE;
    float position = getPosition();
    String strGripper = String.format(Locale.ROOT, "%s ",isGripperOne?"(G1)":"(G2)");
    String strType = String.format(Locale.ROOT, "%s",isRelative?"Relative":"Absolute");
    String strPosition = String.format(Locale.ROOT, "%.1fmm",position);
    return String.format(Locale.ROOT,"%s%s:%s",isLessThanTwoGrippers?"":strGripper,strType,strPosition);
  }

  @Override
  public void generateScript(ScriptWriter writer) {
    // Read the script file and represent each line as a string
    String[] script = ReadScript.readScriptFile("com/norlemex/egk/scripts/egk_position_program_node.script");
    // Each template line has its placeholders replaced, then is appended. The uid is the UUID's
    // hashCode, which can be negative; the booleans print as true or false; position and speed use
    // two decimals, so 1.0 becomes "1.00".
    for(String line: script) {
      line = line.replace("{uid}",String.valueOf(super.getUUID().hashCode()));
      line = line.replace("{gripperIndex}",String.valueOf(getGripperIndex()));
      line = line.replace("{isAbsolute}",String.valueOf(getPositionType()==PositionType.ABSOLUTE));
      line = line.replace("{isWaitForComplete}",String.valueOf(isWaitForCompleteChecked()));
      line = line.replace("{isBrake}",String.valueOf(isBrakeChecked()));
      line = line.replace("{position}",String.format(Locale.ROOT,"%.2f",getPosition()));
      line = line.replace("{speed}",String.format(Locale.ROOT,"%.2f",getSpeed()));

      writer.appendLine(line);
    }
  }

  /**
   * Runs on the executor thread from the Execute button. It applies the brake setting, then moves
   * absolute or relative with the stored mm and mm/s. The supplier is queried separately for each
   * call. Exceptions are printed rather than rethrown.
   */
  public void executePosition(){
    try {
      // set brake
      getGripperSupplier().get()
          .setBrakingEnabled(isBrakeChecked());
      // execute position
      float position = getPosition();
      float speed = getSpeed();
      if(getPositionType()==PositionType.ABSOLUTE){
        System.out.println(String.format(Locale.ROOT, "absolute(position: %.1f, speed: %.1f)",position,speed));
        getGripperSupplier().get().absolute(position, speed); 
      } else {
        System.out.println(String.format(Locale.ROOT, "relative(position: %.1f, speed: %.1f)",position,speed));
        getGripperSupplier().get().relative(position, speed);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void HelpAction(JComponent parent){
    // A new popup is created on each request and kept in the inherited helpPopUp field.
    helpPopUp = new HelpPopUp(parent);
    helpPopUp.startPopup(HelpPopUp.HelpWindow.POSITION);
  }

  //NOTE: getters of model
  private CheckType getWaitUntilComplete(){
    // The model getters fall back to the defaults above when a key has never been set.
    return CheckType.fromInt(model.get(POSITION_WAIT_UNTIL_COMPLETION_KEY,DEFAULT_POSITION_WAIT_UNTIL_COMPLETION));
  }
  private boolean getBrake() {
    return model.get(BRAKE_KEY,DEFAULT_BRAKE);
  }
  private PositionType getPositionType(){
    return PositionType.fromInt(model.get(POSITION_TYPE_KEY,DEFAULT_POSITION_TYPE));
  }
  private float getPosition(){
    return  model.get(POSITION_POSITION_KEY,DEFAULT_POSITION_POSITION);
  }
  private float getSpeed(){
    return  model.get(POSITION_SPEED_KEY,DEFAULT_POSITION_SPEED);
  }

  //NOTE setters of model
  private void onCheckBoxWaitChange(CheckType checked){
    // Each setter wraps model.set in recordChanges, so every UI edit becomes one undoable step.
    undoRedoManager.recordChanges(()->model.set(POSITION_WAIT_UNTIL_COMPLETION_KEY, checked.getValue()));
  }
  private void onRadioBtnRelativeSelected(){
    undoRedoManager.recordChanges(()->model.set(POSITION_TYPE_KEY, PositionType.RELATIVE.getValue()));
  }
  private void onRadioBtnAbsoluteSelected(){
    undoRedoManager.recordChanges(()->model.set(POSITION_TYPE_KEY, PositionType.ABSOLUTE.getValue()));
  }
  private void onPositionChanged(float position){
    undoRedoManager.recordChanges(()->model.set(POSITION_POSITION_KEY, position));
  }
  private void onSpeedChanged(float speed){
    undoRedoManager.recordChanges(()->model.set(POSITION_SPEED_KEY, speed));
  }
  private void onBrakeChange(boolean checked) {
      undoRedoManager.recordChanges(()->model.set(BRAKE_KEY,checked));
  }
  private boolean isWaitForCompleteChecked(){
    // True only for CHECKED; any other decoded value counts as not waiting.
    return getWaitUntilComplete().equals(CheckType.CHECKED);
  }
  private boolean isBrakeChecked() {
    return getBrake();
  }
}
