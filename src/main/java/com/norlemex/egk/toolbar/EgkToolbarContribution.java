package com.norlemex.egk.toolbar;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.MouseReleaseListener;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.status.StatusBar;
import com.norlemex.egk.status.ToolbarStatusBar;
import com.norlemex.egk.style.Style;
import com.ur.urcap.api.contribution.toolbar.ToolbarAPIProvider;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class EgkToolbarContribution implements SwingToolbarContribution {
	
	private ToolbarContext context;
	private ToolbarAPIProvider apiProvider;
	/**
	 * One thread runs every scheduled update in turn, so two status updates never overlap.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private StatusBar bar;
	private ToolbarBlock toolbarBlock;
	private ScheduledFuture<?> statusUpdateHandle;
	private UserInteraction userInteractionApi;

	/**
	 * Constructor
	 * @param context Context of the toolbar.
	 */
	public EgkToolbarContribution(ToolbarContext context) {
		this.context = context;
		this.apiProvider = context.getAPIProvider();
		this.userInteractionApi = apiProvider.getUserInterfaceAPI().getUserInteraction();
	}
	
	@Override
	public void openView() {
		// Starts the status poll right away and repeats it every 200 ms. The task reads bar, which
		// buildUI sets, so buildUI must have run before openView.
		statusUpdateHandle = scheduler.scheduleAtFixedRate(task, 0, 200, TimeUnit.MILLISECONDS);
		toolbarBlock.updateToolbar();
	}

	@Override
	public void closeView() {
		System.out.println("Attempting to cancel the task...");
		// Passing false lets an update that is already running finish. No new updates start after
		// this, and the next openView schedules a fresh task.
		statusUpdateHandle.cancel(false);
	}
	/**
	 * Creates the Graphical User Interface of the toolbar.
	 * @param panel Panel where all objects are added.
	 */
	@Override
	public void buildUI(JPanel panel) {
		panel.setLayout(new MigLayout("alignx center","[:500:]","[]"));
		// The installation node must be in the installation tree. The toolbar reads the gripper
		// manager and the selected gripper from it.
		toolbarBlock = new ToolbarBlock(getInstallationNodeContribution());
		bar = toolbarBlock.getBar();
		panel.add(toolbarBlock);
	}
	
	/**
	 * Task, that updates the status bar every 200ms.
	 */
	private Runnable task = () -> bar.updateStatus();
	
	/**
	 * Represents the toolbar
	 */
	private class ToolbarBlock extends JPanel {
		
		private EgkInstallationNodeContribution contribution;
		private boolean isBrakeChecked = false;
		private double minJogVelocity = 0;
		private double maxGripVelocity = 0.0;
		private JPanel selectionPanel;
		private JPanel jogPanel;
		private JLabel jogPanelLabel;
		private boolean isFastSpeedChecked = false;
		private JLabel jogVelocityLabel;
		StatusBar bar;
		private JRadioButton rbGripperOne;
		private JRadioButton rbGripperTwo;
		private JButton btnOuter;
		private JButton btnInner;
		private JButton releaseButton;
		private JButton jogPlusButton;
		private JButton jogMinusButton;
		private JCheckBox cbFastJogSpeed;
		private final int buttonWidth = 140;
		private final int buttonHeight = 82;
		private final Dimension buttonSize = new Dimension(buttonWidth,buttonHeight);
		private JPanel forcePanel;
		private JSlider slForce;
		private JTextField tfForce;
		private float minForce = 50;
		private float maxForce = 100;
		private static final int FORCE_SCALE = 1;
		private static final int DEFAULT_MIN_FORCE = 50;
		private static final int DEFAULT_MAX_FORCE = 150;
		
		
		/**
		 * Constructor
		 * @param contribution Contribution of the Installation node
		 */
		public ToolbarBlock(EgkInstallationNodeContribution contribution) {
			this.contribution = contribution;
			
			setLayout(new MigLayout("alignx center","[:500:]","[]10[]10[]10[]"));
			selectionPanel = createGripperSelectionPanel();
			JPanel gripPanel = createGrippingPanel();
			forcePanel = createSliderPanel();
			jogPanel = createJogPanel();
			
			// Suppliers are passed instead of values, so each status update reads whichever
			// gripper is selected at that moment. Switching grippers therefore needs no new status
			// bar.
			bar = new ToolbarStatusBar(() -> contribution.getGripper(contribution.getSelectedGripper()),() -> contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()),()-> contribution.isToolIOAvailable(), Style.WHITE);
			
			// Every section has a fixed width of 490 px, so the layout does not shift when the
			// selector is hidden.
			add(selectionPanel,"cell 0 0, alignx center, width 490:490:490");
			add(gripPanel,"cell 0 1, alignx center, width 490:490:490");
			add(forcePanel,"cell 0 2, alignx center, width 490:490:490");
			add(jogPanel,"cell 0 3, alignx center, width 490:490:490");
			add(createFooterPanel(bar),"dock south, width 490:490:490");
		}
		
		/**
		 * Creates the Gripper selection Panel, to switch through the available grippers.
		 * The panel is hidden when only one gripper is available
		 * @return Panel including the gripper selection design.
		 */
		private JPanel createGripperSelectionPanel() {
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("alignx center","0[]10[]0","[]"));
			rbGripperOne = new JRadioButton("Gripper 1");
			rbGripperOne.setSelected(true);
			// Index 0 is the first gripper and index 1 the second. updateToolbar then reloads the
			// force limits for the newly selected gripper.
			rbGripperOne.addActionListener(e-> {
				contribution.setSelectedGripper(0);
				updateToolbar();
			});
			rbGripperTwo = new JRadioButton("Gripper 2");
			rbGripperTwo.addActionListener(e-> {
				contribution.setSelectedGripper(1);
				updateToolbar();
			});
			
			ButtonGroup bg = new ButtonGroup();
			bg.add(rbGripperOne);
			bg.add(rbGripperTwo);
			
			panel.add(rbGripperOne,"cell 0 0");
			panel.add(rbGripperTwo,"cell 1 0");
			
			return panel;
		}
		
		/**
		 * Creates panel with grip buttons/labels and release button.
		 * @return Panel with inside-/outside grip and release button.
		 */
		private JPanel createGrippingPanel() {
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("alignx center","2[][grow, fill][][grow,fill][]2","0[]0"));
			
			JLabel lblTextOuter = new JLabel("Outside Grip",JLabel.CENTER);
			JLabel lblIconOuter = new JLabel(EgkImages.getInstance().getGripOuterIcon(),JLabel.CENTER);
			btnOuter = createGripButton(lblTextOuter, lblIconOuter,true);
			
			JLabel lblTextInner = new JLabel("Inside Grip",JLabel.CENTER);
			JLabel lblIconInner = new JLabel(EgkImages.getInstance().getGripInnerIcon(),JLabel.CENTER);
			btnInner = createGripButton(lblTextInner, lblIconInner,false);
			
			panel.add(btnOuter,"cell 0 0");
			panel.add(btnInner,"cell 2 0");
			
			releaseButton = createReleaseButton();
			panel.add(releaseButton,"cell 4 0");

			return panel;
		}
		
		/**
		 * Creates button to start the gripper movement. The outsideGrip variable checks, how the gripper should grip.
		 * @param lblTextBtn Text to display on button.
		 * @param lblIconBtn Icon to display on button.
		 * @param outsideGrip True Grip from the outside, False Grip from the Inside
		 * @return Button to start the gripper movement.
		 */
		public JButton createGripButton(JLabel lblTextBtn, JLabel lblIconBtn,Boolean outsideGrip) {
			JButton btnGrip = new JButton();
			btnGrip.setLayout(new BorderLayout());
			btnGrip.add(lblTextBtn, BorderLayout.SOUTH);
			btnGrip.add(lblIconBtn, BorderLayout.NORTH);
			btnGrip.setPreferredSize(buttonSize);
			// The grip runs on the contribution's executor so the Swing thread never waits on the
			// gripper. The button is disabled while it runs. The catch re-enables it on failure,
			// and thenRunAsync re-enables it after the task ends, including after a caught
			// failure.
			btnGrip.addActionListener(e -> 
				CompletableFuture.runAsync(() -> {
					SwingUtilities.invokeLater(() -> btnGrip.setEnabled(false));
					try {
						// get selected gripper
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						gripper.setBrakingEnabled(isBrakeChecked);
						// The slider holds a percentage, and the gripper receives a fraction. For
						// example, 80 becomes 0.8f.
						float force = slForce.getValue()/100f;
						// The speed is always passed as 0 for a simple grip.
						float speed = 0;
						gripper.simpleGrip(outsideGrip, force, speed);
					} catch (Exception ex) {
						// Restores the interrupt flag so the executor thread still sees the
						// interruption.
						if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
						SwingUtilities.invokeLater(() -> btnGrip.setEnabled(true));
					}
				}, contribution.getExecutor()).thenRunAsync(() -> SwingUtilities.invokeLater(() -> btnGrip.setEnabled(true)),contribution.getExecutor())
			);
			return btnGrip;
		}
		
		/**
		 * Creates button, that is used to release the gripper from an blocked grip movement.
		 * @return Button to start the release of a stuck gripper.
		 */
		private JButton createReleaseButton() {
			releaseButton = new JButton("Release");
			releaseButton.setPreferredSize(buttonSize);
			// Follows the same pattern as the grip buttons: the work runs off the Swing thread and
			// the button stays disabled until the release ends.
			releaseButton.addActionListener(e -> 
				CompletableFuture.runAsync(() -> {
					SwingUtilities.invokeLater(() -> releaseButton.setEnabled(false));
					try {
						// get selected gripper
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						gripper.setBrakingEnabled(isBrakeChecked);
						gripper.release();
					} catch (Exception ex) {
						if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
						SwingUtilities.invokeLater(() -> releaseButton.setEnabled(true));
					}
				}, contribution.getExecutor()).thenRunAsync(() -> SwingUtilities.invokeLater(() -> releaseButton.setEnabled(true)),contribution.getExecutor())
			);
			return releaseButton;
		}
		
		/**
		 * Creates the panel with Slider and Textinput in order to choose the gripping force. Unit for the gripping force is % of the max gripping force.
		 * @return Panel for Gripping force.
		 */
		private JPanel createSliderPanel() {
			JPanel panel = new JPanel(new MigLayout("fillx","2[left]3[grow]3[center]3[left]2","0[center]0"));
			JLabel lblForce = new JLabel("Force");
			slForce = createForceSlider(DEFAULT_MIN_FORCE,DEFAULT_MAX_FORCE,FORCE_SCALE);
			tfForce = createForceTextField();
			Dimension tfSize = new Dimension(82,30);
			tfForce.setPreferredSize(tfSize);
			JLabel lblUnitForce = new JLabel("%");
			panel.add(lblForce,"cell 0 0");
			panel.add(slForce,"cell 1 0, grow");
			panel.add(tfForce,"cell 2 0");
			panel.add(lblUnitForce,"cell 3 0");
			return panel;
		}
		/**
		 * Creates the Slider, that displays the grip force
		 * @param min minimal grip force
		 * @param max maximal grip force
		 * @param scale there will be ((max-min)*scale) steps between each min and max value
		 * @return Slider for the grip force.
		 */
		private JSlider createForceSlider(int min, int max, int scale) {
			// The slider starts at 100 %. With the defaults 50..150 and scale 1, it has 100 steps.
			JSlider slider = new JSlider(min*scale, max*scale, 100*scale);
			// Major ticks fall at a tenth of the range. For example, (150-50)*1/10 gives a tick
			// every 10 %.
			slider.setMajorTickSpacing(((max-min)*scale)/10);
			slider.setPaintTicks(true);
			slider.addChangeListener(e -> {
				if (e.getSource() == slider) {
					// The text field mirrors the slider in whole percent by dividing by the scale.
					tfForce.setText(String.format(Locale.ROOT, "%d", slider.getValue() / scale));
				}
			});
			slider.addMouseListener(new MouseReleaseListener() {
				public void mouseReleased(MouseEvent e) {}
			});
			return slider;
		}
		
		/**
		 * Creates TextField for the grip force 
		 * @return TextField for the grip force
		 */
		private JTextField createForceTextField() {
			JTextField tf = new JTextField();
			tf.setHorizontalAlignment(JTextField.RIGHT);
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					KeyboardNumberInput<Integer> kni = userInteractionApi.getKeyboardInputFactory().createPositiveIntegerKeypadInput();
					// The keypad accepts only values inside the slider's current bounds. Those
					// bounds follow whatever updateToolbar last set.
					InputValidator<Integer> iv = userInteractionApi.getInputValidationFactory().createIntegerRangeValidator(slForce.getMinimum()/FORCE_SCALE, slForce.getMaximum()/FORCE_SCALE);
					kni.setErrorValidator(iv);
					kni.setInitialValue(Integer.valueOf(tf.getText()));
					
					kni.show(tfForce, new KeyboardInputCallback<Integer>() {
						@Override
						public void onOk(Integer value) {
							tf.setText(Integer.toString(value));
							// Setting the slider fires its change listener, which writes the same
							// value back into the text field.
							slForce.setValue(value*FORCE_SCALE);
						}
					});
				}
			};
			tf.addMouseListener(mouse);
			// The mouse listener is removed while the field is disabled, so the keypad cannot
			// open. It is re-added only if it is absent, so one press never opens two keypads.
			tf.addPropertyChangeListener("enabled",evt -> {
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
		
		/**
		 * Enables/Disables Jog buttons, Slider, textfields and buttons
		 * @param enabled
		 */
		public void setUiElementsEnabled(Boolean enabled) {
			slForce.setEnabled(enabled);
			tfForce.setEnabled(enabled);
			btnOuter.setEnabled(enabled);
			btnInner.setEnabled(enabled);
			releaseButton.setEnabled(enabled);
			jogPlusButton.setEnabled(enabled);
			jogMinusButton.setEnabled(enabled);
			cbFastJogSpeed.setEnabled(enabled);
		}
		
		/**
		 * Updates the toolbar and sets the correct values on sliders/textfields
		 */
		public void updateToolbar() {
			// With no grippers, the controls are disabled, the selector is hidden and the
			// selection is reset to index 0. With exactly one gripper, the selector stays hidden.
			if (contribution.getGripperManager().size() != 0) {
				SwingUtilities.invokeLater(()  -> {
					this.setUiElementsEnabled(true);
					selectionPanel.setVisible(contribution.getGripperManager().size() > 1);
				});
				// Each get waits at most 200 ms. On a timeout or any other failure, the catch
				// keeps the previous minForce and maxForce, and the slider is set from those.
				try {
					// compute max gripping force
					maxGripVelocity = contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()).get(200, TimeUnit.MILLISECONDS).getMaxGripVelocity();
					minJogVelocity = contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()).get(200, TimeUnit.MILLISECONDS).getMinVelocity();
					if (contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()).get(200, TimeUnit.MILLISECONDS).getModuleType().isStrongModeSupported())  {
						// With strong mode, the maximum can exceed 100 %. For example, an allowed
						// force of 200 over a rated force of 100 gives 200 %.
						maxForce = (contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()).get(200, TimeUnit.MILLISECONDS).getMaxAllowGripForce() / contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()).get(200, TimeUnit.MILLISECONDS).getMaxGripForce()*100f );
					} else {
						maxForce = 100f;
					}
					
					// compute min gripping force
					minForce = ((contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()).get(200, TimeUnit.MILLISECONDS).getMinGripForce()) / contribution.getGripperManager().getGripperParametersFuture(contribution.getSelectedGripper()).get(200, TimeUnit.MILLISECONDS).getMaxGripForce())*100f;
					
				} catch (Exception e) {}
				
				// The int casts truncate, so a minimum of 25.9 % becomes 25.
				slForce.setMinimum((int) (minForce*FORCE_SCALE));
				slForce.setMaximum((int) (maxForce*FORCE_SCALE));
				// For example, a range of 25..100 gives (100-25)/10 = 7.5, which the cast
				// truncates to a tick every 7.
				slForce.setMajorTickSpacing((int) (((maxForce-minForce)*FORCE_SCALE)/10));
			} else {
				SwingUtilities.invokeLater(()  -> {
					this.setUiElementsEnabled(false);
					selectionPanel.setVisible(false);
					contribution.setSelectedGripper(0);
				});
			}
		}
		
		/**
		 * Creates Jogging panel to jog the selected gripper
		 * @return Panel that includes the two jog buttons, the check for fast jogging and some labels
		 */
		private JPanel createJogPanel() {
			JPanel panel = new JPanel(new MigLayout("alignx center","2[][grow, fill][center][grow, fill][]2","[]"));
			
			jogMinusButton = new JButton("<html><center>Jog<br />-</center></html>");
			jogMinusButton.setPreferredSize(buttonSize);
			// Pressing starts the jog and releasing stops it. The stop sends the same direction
			// with false.
			jogMinusButton.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
					// negative minus jog movement stops
					try {
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						gripper.setBrakingEnabled(isBrakeChecked);
						// The velocity passed with false only accompanies the stop command.
						gripper.jogNegative(false,minJogVelocity);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
					try {
						// get selected gripper and start jog negative
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						// Fast jogging uses the gripper's maximum grip velocity, read in
						// updateToolbar. Otherwise it uses minJogVelocity.
						if (isFastSpeedChecked) {
							gripper.setBrakingEnabled(isBrakeChecked);
							gripper.jogNegative(true,maxGripVelocity);
						} else {
							gripper.setBrakingEnabled(isBrakeChecked);
							gripper.jogNegative(true,minJogVelocity);
						}
					} catch (Exception e1) {}
					
				}
				
				@Override
				public void mouseExited(MouseEvent e) {}
				
				@Override
				public void mouseEntered(MouseEvent e) {}
				
				@Override
				public void mouseClicked(MouseEvent e) {}
			});
			
			jogPlusButton = new JButton("<html><center>Jog<br />+</center></html>");
			jogPlusButton.setPreferredSize(buttonSize);
			// Mirrors the minus button for the positive direction. Press starts the jog and
			// release stops it.
			jogPlusButton.addMouseListener(new MouseListener() {
				
				@Override
				public void mouseReleased(MouseEvent e) {
					// plus/positive jog movement stops
					try {
						// get selected gripper and stop jog positive
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						gripper.setBrakingEnabled(isBrakeChecked);
						gripper.jogPositive(false,minJogVelocity);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
					// plus/positive jog movement starts
					try {
						// get selected gripper and start jog positive
						BksGripper gripper = contribution.getGripperManager().getGripper(contribution.getSelectedGripper());
						if (isFastSpeedChecked) {
							gripper.setBrakingEnabled(isBrakeChecked);
							gripper.jogPositive(true,maxGripVelocity);
						} else {
							gripper.setBrakingEnabled(isBrakeChecked);
							gripper.jogPositive(true,minJogVelocity);
						}
					} catch (Exception e1) {}
					
				}
				
				@Override
				public void mouseExited(MouseEvent e) {}
				
				@Override
				public void mouseEntered(MouseEvent e) {}
				
				@Override
				public void mouseClicked(MouseEvent e) {}
			});
			
			cbFastJogSpeed = new JCheckBox();
			// The jog handlers read this flag on each press. A change takes effect at the next
			// press, not during a jog already running.
			cbFastJogSpeed.addActionListener(e -> {
				isFastSpeedChecked = cbFastJogSpeed.isSelected();
			});
			
			jogPanelLabel = new JLabel(" ",JLabel.CENTER);
			jogVelocityLabel = new JLabel("Fast Jogging",JLabel.CENTER);
			
			// The jog buttons span all four rows of the centre column, so the fast-jog label and
			// checkbox sit between them.
			panel.add(jogMinusButton,"cell 0 0, spany 4");
			panel.add(jogPanelLabel,"cell 2 0 ");
			panel.add(jogVelocityLabel,"cell 2 1");
			panel.add(cbFastJogSpeed,"cell 2 2");
			panel.add(jogPanelLabel,"cell 2 3 ");
			panel.add(jogPlusButton,"cell 4 0, spany 4");
			
			return panel;
		}
		
		/**
		 * Getter for the created status bar.
		 * @return Returns the Status bar.
		 */
		private StatusBar getBar() {
			return bar;
		}
		
		/**
		 * Creates the Footer Panel on the bottom of the toolbar.
		 * Here the Status bar is added to display the status of the gripper.
		 * @param bar Status Bar displayed on the bottom.
		 * @return returns the designed JPanel.
		 */
		private JPanel createFooterPanel(JPanel bar) {
			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout("fillx","5[:490:]5","0[]0"));
			// The separator docks above the status bar to divide it from the controls.
			JPanel barPanel = new JPanel(new MigLayout("al center center","0[:490:]0","0[]0"));
			barPanel.add(new JSeparator(),"dock north");
			barPanel.add(bar,"growx");
			panel.add(barPanel,"cell 0 0, growx");
			return panel;
		}
	}
	
	/**
	 * Getter for the Installation node contribution of the Smart Gripping UR plus URCap.
	 * The node must be added in the installation tree, to get the contribution.
	 * @return Installation node contribution.
	 */
	private EgkInstallationNodeContribution getInstallationNodeContribution() {
		return apiProvider.getApplicationAPI().getInstallationNode(EgkInstallationNodeContribution.class);
	}
}
