/*
 * Base class for the gripper program instructions. It builds a shared Swing view: gripper radio
 * buttons, a help button, a title with a Change Command button, the node and properties panels
 * each subclass supplies, and a status bar. The chosen gripper and the last capability values read
 * from the gripper are stored in the DataModel, and every write goes through the UndoRedoManager.
 * While the view is open, a timer refreshes the status bar every 150 ms. buildView assigns the
 * status bar, so the view must be built before openView starts the timer.
 */
package com.norlemex.egk.program.instructions;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.BksParametersException;
import com.norlemex.egk.communication.ModuleType;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.status.ProgramStatusBar;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public abstract class EgkInstruction implements Instruction {

  /**
   * Model keys and their defaults. Each capability lookup below writes the value it read from the
   * gripper under its key, so the stored value can be returned when the gripper cannot be reached.
   */
  private static final String GRIPPER_KEY = "Gripper";
  /**
   * Resolves to 0, the zero-based index of the first gripper.
   */
  private static final int DEFAULT_GRIPPER = GripperType.GRIPPER_ONE.getValue();
  private static final String BRAKE_AVAILABLE_KEY = "BrakeAvailable";
  private static final boolean DEFAULT_BRAKE_AVAILABLE = false;
  private static final String SOFTMODE_SUPPORTED_KEY = "SoftModeSupported";
  private static final boolean DEFAULT_SOFTMODE_SUPPORTED = false;
  private static final String STRONGMODE_SUPPORTED_KEY = "StrongModeSupported";
  private static final boolean DEFAULT_STRONGMODE_SUPPORTED = false;
  private static final String FIRMWARE_KEY = "Firmware";
  private static final int DEFAULT_FIRMWARE_SUPPORTED = 0x33;
  /**
   * Stays null until buildView runs, which lets getView build the view only once.
   */
  private JPanel viewPanel;
  /**
   * Created lazily by getGripperSelectionTriple so that the panel and both radio buttons are
   * shared by every caller.
   */
  private Triple<JPanel, JRadioButton, JRadioButton> gripperSelection;
  
  protected HelpPopUp helpPopUp;
  private JButton btnHelp;

  private UserInteraction userInteractionApi;
  private DataModel model;
  private UndoRedoManager undoRedoManager;
  private EgkInstallationNodeContribution installationContribution;

  private ProgramStatusBar statusBar;
  /**
   * Replaced on each openView and cancelled by closeView.
   */
  private Timer timer;
  private ActionListener changeCommandAction;
  /**
   * A random value for each instance, exposed through getUUID.
   */
  private UUID uuid;

  /**
   * Only stores the collaborators. No UI is built until buildView or getView is called.
   */
  protected EgkInstruction(
          ActionListener changeCommandAction,
          UserInteraction userInteractionApi,
          DataModel model,
          UndoRedoManager undoRedoManager,
          EgkInstallationNodeContribution installationContribution) {

    this.changeCommandAction = changeCommandAction;
    this.userInteractionApi = userInteractionApi;
    this.model = model;
    this.undoRedoManager = undoRedoManager;
    this.installationContribution = installationContribution;
    this.uuid = UUID.randomUUID();
  }

  /**
   * Each call replaces viewPanel and statusBar with new components. The radio-button triple is
   * reused because it is created lazily.
   */
  public JPanel buildView() {
    System.out.println("!!!! buildView() " + getName());
    viewPanel = new JPanel();

    JPanel nodePanel = new JPanel();
    // Three rows: the node panel at 150 px, a separator, then the properties panel, which takes
    // the remaining height.
    nodePanel.setLayout(new MigLayout("fill", "0[grow]0", "[150][][grow]"));
    nodePanel.add(createNodePanel(), "cell 0 0, grow");
    nodePanel.add(new JSeparator(), "cell 0 1");
    nodePanel.add(createPropertiesPanel(), "cell 0 2, grow");

    JPanel instructionUiPanel = new JPanel();
    instructionUiPanel.setLayout(new MigLayout("fillx", "0[grow]0", "0[grow]0"));
    instructionUiPanel.add(createTopPanel(), "dock north");
    instructionUiPanel.add(nodePanel, "cell 0 0, growx");

    JLabel lblLogo = new JLabel(EgkImages.getInstance().getProgramNodeLogo());
    JPanel logoAndGripRadioBtn = new JPanel();
    logoAndGripRadioBtn.setLayout(new MigLayout("fillx", "0[]0[grow]0[]0[]0", "0[grow]0"));
    logoAndGripRadioBtn.add(getGripperSelectionPanel(), "cell 0 0");
    logoAndGripRadioBtn.add(createHelpPanel(), "cell 2 0");
    logoAndGripRadioBtn.add(lblLogo, "cell 3 0, alignx right");

    JPanel statusBarContainer = new JPanel(new MigLayout("al center center, fillx", "0[]0", "0[]0"));
    // The suppliers read the stored gripper index on every call, so after a radio-button change
    // the status bar follows the new gripper.
    statusBar = new ProgramStatusBar(getGripperSupplier(), paramsFutureSupplier(), () -> installationContribution.isToolIOAvailable(),getStatusControlsComponent());
    statusBarContainer.add(statusBar, "dock south, growx");

    viewPanel.setLayout(new MigLayout("fillx", "0[grow]0", "0[]5[]0[]0[grow]0"));
    viewPanel.add(logoAndGripRadioBtn, "cell 0 0, growx");
    viewPanel.add(new JSeparator(), "cell 0 1, growx");
    viewPanel.add(instructionUiPanel, "cell 0 2, growx");
    viewPanel.add(statusBarContainer, "dock south");

    return viewPanel;
  }
  private JPanel createHelpPanel(){
	    JPanel panel = new JPanel();
	    // The button sits in the middle column between two growing columns, which centres it in
	    // the cell.
	    panel.setLayout(new MigLayout("fillx", "[grow][][grow]"));
	        
	    btnHelp = new JButton();
	    btnHelp.setBorderPainted(false);
	    btnHelp.setBorder(null);
	    btnHelp.setLayout(new MigLayout("", "0[]0"));
	    btnHelp.add(new JLabel(EgkImages.getInstance().getHelpIcon()),"cell 0 0");
	    // viewPanel is read when the button is clicked, by which time buildView has assigned it.
	    btnHelp.addActionListener((e) -> {HelpAction(viewPanel);});
	    btnHelp.setEnabled(true);
	    
	    panel.add(btnHelp,"cell 1 0");
	    return panel;
}
/**
 * Creates a new popup on every click and always opens the GRIP help window, whichever subclass is
 * showing.
 */
public void HelpAction(JComponent parent) {
	helpPopUp = new HelpPopUp(parent);
	helpPopUp.startPopup(HelpPopUp.HelpWindow.GRIP);
	
}

  @Override
  public JPanel getView() {
    if (viewPanel == null) {
      return buildView();
    }

    return viewPanel;
  }

  /**
   * Cancelling any existing timer first leaves only one polling thread. The first update runs
   * after 150 ms and then repeats every 150 ms on the Timer's own background thread.
   */
  @Override
  public void openView() {
    final long TASK_DELAY_MS = 150;
    final long TASK_PERIOD_MS = 150;

    if (timer != null) {
      timer.cancel();
      timer.purge();
    }

    timer = new Timer("Timer");
    timer.schedule(createStatusUpdateTask(), TASK_DELAY_MS, TASK_PERIOD_MS);
  }

  /**
   * Stops polling. The cancelled timer stays referenced until the next openView replaces it.
   */
  @Override
  public void closeView() {
    if (timer != null) {
      timer.cancel();
      timer.purge();
    } else {
      System.out.println("Timer is null: " + timer);
    }
  }

  @Override
  public boolean isDefined() {
	  
    if (installationContribution.getGripperManager().size() < 1) return false;
    if (!installationContribution.getGripperManager().isConnected()) return false;
    if (getGripperIndex() + 1 > installationContribution.getGripperManager().size()) return false;
    return true;
  }

  private TimerTask createStatusUpdateTask() {
    // Runs on the timer thread, not the Swing event thread.
    return new TimerTask() {
      public void run() {
        statusBar.updateStatus();
      }
    };
  }

  /**
   * The supplier resolves the gripper at call time rather than when the supplier is created.
   */
  public Supplier<BksGripper> getGripperSupplier() {
    return () -> installationContribution.getGripper(getGripperIndex());
  }

  private Supplier<CompletableFuture<BksParameters>> paramsFutureSupplier() {
    return () -> installationContribution.getGripperManager().getGripperParametersFuture(getGripperIndex());
  }

  private JPanel createTopPanel() {
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new MigLayout("", "0[150][grow][]0", "[]"));

    JLabel lblTitle = new JLabel(getName());
    Font lblFont = lblTitle.getFont();
    lblFont = new Font(lblFont.getName(), Font.BOLD, lblFont.getSize());
    lblTitle.setFont(lblFont);

    topPanel.add(lblTitle, "cell 0 0, grow");
    topPanel.add(createChangeCommandButton(), "cell 2 0");
    return topPanel;
  }

  private JButton createChangeCommandButton() {
    JButton button = new JButton();
    JLabel lblText = new JLabel("Change Command", JLabel.CENTER);
    JLabel lblIcon = new JLabel(EgkImages.getInstance().getDashboardIcon(), JLabel.CENTER);

    button.setLayout(new MigLayout("", "2[]10[]2", "1[]1"));
    button.add(lblIcon, "cell 0 0");
    button.add(lblText, "cell 1 0");

    button.setPreferredSize(new Dimension(200, 32));
    button.setSize(button.getPreferredSize());

    button.addActionListener(changeCommandAction);
    return button;
  }

  /**
   * Hooks for subclasses: extra status controls placed in the status bar, the upper node panel,
   * the lower properties panel, and a refresh that runs after the user picks a gripper.
   */
  abstract JComponent getStatusControlsComponent();

  protected abstract JPanel createNodePanel();

  protected abstract JPanel createPropertiesPanel();
  
  abstract void updateInstructionView();


  protected UUID getUUID() {
    return uuid;
  }

  /**
   * Converts the stored value through GripperType, so a stored value other than 0 or 1 throws
   * IllegalArgumentException. getGripperIndex returns the raw value instead.
   */
  protected int getSelectedGripperIndex() {
	  return getGripperSelection().getValue();
	  }
	  protected EgkInstruction.GripperType getGripperSelection() {
		  return GripperType.fromInt(model.get(GRIPPER_KEY, DEFAULT_GRIPPER));
		 }

  protected int getGripperIndex() {
    return model.get(GRIPPER_KEY, DEFAULT_GRIPPER);
  }

  /**
   * One-based number for display. For example, index 0 gives 1.
   */
  protected int getGripperNumber() {
    return getGripperIndex() + 1;
  }

  protected int getNumGrippers() {
    return installationContribution.getGripperManager().size();
  }

  /**
   * Reads the module type from live parameters and records the result in the model. On any
   * failure, such as a timeout, it returns the last recorded value, or false if none was recorded.
   */
  protected boolean isStrongModeSupported() {
    boolean capable = false;
    try { 
   	 ModuleType moduleType = getSelectedGripperParams().getModuleType();
        setBoolModelKey(STRONGMODE_SUPPORTED_KEY, moduleType.isStrongModeSupported(), model);
        capable = moduleType.isStrongModeSupported();
    } catch (Exception e) {
      capable = model.get(STRONGMODE_SUPPORTED_KEY, DEFAULT_STRONGMODE_SUPPORTED);
    }
    return capable;
  }

  
  /**
   * Same pattern as isStrongModeSupported, applied to the soft-mode flag.
   */
  protected boolean isSoftModeSupported() {
	  boolean capable = false;
	    try { 
	    	 ModuleType moduleType = getSelectedGripperParams().getModuleType();
	    	 setBoolModelKey(SOFTMODE_SUPPORTED_KEY, moduleType.isSoftModeSupported(), model);
	         capable = moduleType.isSoftModeSupported();
	    } catch (Exception e) {
	      capable = model.get(SOFTMODE_SUPPORTED_KEY, DEFAULT_SOFTMODE_SUPPORTED);
	    }
	    return capable;
  }

  /**
   * Catches every exception itself, returning the last recorded brake flag or false.
   */
  protected boolean isBrakeAvailable() throws Exception {
    try {
      boolean brake = getSelectedGripperParams().getModuleType().isBrakeAvailable();
      setBoolModelKey(BRAKE_AVAILABLE_KEY, brake, model);
      return brake;
    } catch (Exception e) {
      System.out.println("Exception in isBrakeAvailable: " + e.getMessage());
      return model.get(BRAKE_AVAILABLE_KEY, DEFAULT_BRAKE_AVAILABLE);
    }
  }

  /**
   * Reads the firmware version as an int and records it. On failure it returns the recorded value,
   * or 0x33 if none was stored.
   */
  protected int firmwareVersion() throws Exception {
    try {
      int firmware = getSelectedGripperParams().getSoftwareVersionInt();
      setIntModelKey(FIRMWARE_KEY, firmware, model);
      return firmware;
    } catch (Exception e) {
      System.out.println("Exception in Firmware: " + e.getMessage());
      return model.get(FIRMWARE_KEY, DEFAULT_FIRMWARE_SUPPORTED);
    }
  }

  /**
   * Waits at most 20 ms on the parameters future. An interrupt restores the thread's interrupt
   * flag and rethrows as a RuntimeException. An execution failure or timeout becomes a
   * BksParametersException naming the gripper index. The capability methods above catch both.
   */
  protected BksParameters getSelectedGripperParams() throws BksParametersException, RuntimeException {
    try {
      return installationContribution
              .getGripperManager()
              .getGripperParametersFuture(getSelectedGripperIndex())
              .get(20, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      System.out.println("Interupted Execution!");
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    } catch (ExecutionException | TimeoutException e) {
      System.out.println("Execution Exception! " + e.getMessage());
      throw new BksParametersException(String.format(Locale.ROOT, "Failure Getting Gripper(%d) Parameters", getSelectedGripperIndex()));
    }
  }
  
  /**
   * Both buttons start hidden until setGripperSelectionVisible shows them. The ButtonGroup makes
   * them mutually exclusive.
   */
  private Triple<JPanel, JRadioButton, JRadioButton> createGripperSelectionObjects() {
    JPanel panel = new JPanel();
    panel.setLayout(new MigLayout("", "4[]10[]0", "0[]0"));

    JRadioButton rbGripperOne = new JRadioButton("Gripper 1");
    JRadioButton rbGripperTwo = new JRadioButton("Gripper 2");

    rbGripperOne.setVisible(false);
    rbGripperTwo.setVisible(false);

    // The model is written before updateInstructionView runs, so the refreshed view reads the new
    // index.
    rbGripperOne.addActionListener(e -> {onRadioBtnGripperOneSelected(); updateInstructionView();});
    rbGripperTwo.addActionListener(e -> {onRadioBtnGripperTwoSelected(); updateInstructionView();});

    ButtonGroup bg = new ButtonGroup();
    bg.add(rbGripperOne);
    bg.add(rbGripperTwo);

    panel.add(rbGripperOne, "cell 0 0");
    panel.add(rbGripperTwo, "cell 1 0");

    return new Triple<>(panel, rbGripperOne, rbGripperTwo);
  }
  private Triple<JPanel, JRadioButton, JRadioButton> getGripperSelectionTriple() {
    if (gripperSelection == null){
    	gripperSelection = createGripperSelectionObjects();
    }
    return gripperSelection;
  }
  protected JPanel getGripperSelectionPanel() {
    return getGripperSelectionTriple().getFirst();
  }

  private JRadioButton getGripperOneRadioButton() {
    return getGripperSelectionTriple().getSecond();
  }

  private JRadioButton getGripperTwoRadioButton() {
    return getGripperSelectionTriple().getThird();
  }

  /**
   * Changes only the radio buttons. setSelected fires no ActionEvent, so the model is written only
   * when the user clicks a button.
   */
  protected void setSelectedGripper(GripperType gripper) {
    switch (gripper) {
      case GRIPPER_ONE:
        getGripperOneRadioButton().setSelected(true);
        break;
      case GRIPPER_TWO:
        getGripperTwoRadioButton().setSelected(true);
        break;
      default:
        getGripperOneRadioButton().setSelected(true);
        break;
    }
  }

  protected void setGripperSelectionVisible(boolean visible) {
    getGripperOneRadioButton().setVisible(visible);
    getGripperTwoRadioButton().setVisible(visible);
  }

  private void onRadioBtnGripperOneSelected() {
    // Recorded through the undo manager so the gripper choice can be undone.
    undoRedoManager.recordChanges(() -> model.set(GRIPPER_KEY, GripperType.GRIPPER_ONE.getValue()));
  }

  private void onRadioBtnGripperTwoSelected() {
    undoRedoManager.recordChanges(() -> model.set(GRIPPER_KEY, GripperType.GRIPPER_TWO.getValue()));
  }
  /**
   * Each setter wraps a single write to the given model in recordChanges, making it one undoable
   * step.
   */
  public void setBoolModelKey(String key, boolean value, DataModel model) { undoRedoManager.recordChanges(() -> model.set(key, value)); }
  public void setIntModelKey(String key, int value, DataModel model) { undoRedoManager.recordChanges(() -> model.set(key, value)); }
  public void setFloatModelKey(String key, float value, DataModel model) { undoRedoManager.recordChanges(() -> model.set(key, value)); }
  
  /**
   * Enums that map to ints stored in the DataModel. Each fromInt does a linear search over the
   * values and throws IllegalArgumentException for a value with no match.
   */
  public enum CheckType {
    UNCHECKED(0),
    CHECKED(1);


    private int value;

    CheckType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    public static CheckType fromInt(int value) {
      for (CheckType type : values()) {
        if (type.getValue() == value) {
          return type;
        }
      }

      throw new IllegalArgumentException("Invalid check type value: " + value);
    }
  }
  public enum DirectionType {
	    OUTER(0),
	    INNER(1);


	    private int value;

	    DirectionType(int value) {
	      this.value = value;
	    }

	    public int getValue() {
	      return value;
	    }

	    public static DirectionType fromInt(int value) {
	      for (DirectionType type : values()) {
	        if (type.getValue() == value) {
	          return type;
	        }
	      }

	      throw new IllegalArgumentException("Invalid direction type value: " + value);
	    }
  }
  public enum PositionType {
    RELATIVE(0),
    ABSOLUTE(1);


    private int value;

    PositionType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    public static PositionType fromInt(int value) {
      for (PositionType type : values()) {
        if (type.getValue() == value) {
          return type;
        }
      }

      throw new IllegalArgumentException("Invalid position type value: " + value);
    }
  }
 
  public enum StopType {
    STOP(0),
    FAST_STOP(1),
    BRAKE_TEST(2);


    private int value;

    StopType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    public static StopType fromInt(int value) {
      for (StopType type : values()) {
        if (type.getValue() == value) {
          return type;
        }
      }

      throw new IllegalArgumentException("Invalid stop type value: " + value);
    }
  }
  /**
   * The value matches the zero-based index used by getGripperIndex: GRIPPER_ONE is 0 and
   * GRIPPER_TWO is 1.
   */
  public enum GripperType {
    GRIPPER_ONE(0),
    GRIPPER_TWO(1);


    private final int value;

    GripperType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    public static GripperType fromInt(int value) {
      for (GripperType type : values()) {
        if (type.getValue() == value) {
          return type;
        }
      }

      throw new IllegalArgumentException("Invalid gripper type value: " + value);
    }
  }
  
  /**
   * An inner, non-static class, so each instance belongs to an EgkInstruction. Its fields are set
   * only in the constructor.
   */
  public class Triple<T, U, V> {

    private T first;
    private U second;
    private V third;

    public Triple(T first, U second, V third) {
      this.first = first;
      this.second = second;
      this.third = third;
    }

    public T getFirst() {
      return first;
    }

    public U getSecond()  {
      return second;
    }

    public V getThird()  {
      return third;
    }
  }
}
