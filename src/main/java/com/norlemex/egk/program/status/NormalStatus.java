/*
 * Shows the connected gripper's normal state in one row: a brake label, a workpiece label, the
 * actual position and an optional controls panel at the right end. updateStatus reads the gripper
 * for label colors and position. It also waits up to one second for the parameters future to
 * decide whether the brake label and its divider are shown. Only the map constructor fills a
 * CardLayout controls panel, and only then does updateStatus with a key supplier switch the
 * visible control card.
 */
package com.norlemex.egk.program.status;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.ModuleType;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class NormalStatus extends JPanel {
	
	private Supplier<BksGripper> gripperSupplier;
	private Supplier<CompletableFuture<BksParameters>> paramFutureSupplier;
	
	private JLabel lblWorkPiece;
	private JLabel lblBrake;
	private JLabel lblBrakeDivider;// Divider after the brake label, hidden together with it
	private JLabel lblPosition;
	private JPanel panelControls;
		
	public NormalStatus(Supplier<BksGripper> gripperSupplier, Supplier<CompletableFuture<BksParameters>> paramFutureSupplier, Color background) {
		this(gripperSupplier, paramFutureSupplier, new JPanel(), background);		
	}
	
	public NormalStatus(Supplier<BksGripper> gripperSupplier, Supplier<CompletableFuture<BksParameters>> paramFutureSupplier, JPanel controlsPanel, Color background) {
		this.gripperSupplier = gripperSupplier;
		this.paramFutureSupplier = paramFutureSupplier;
		panelControls = controlsPanel;
		panelControls.setBackground(background);

		// hidemode 3 lets the hidden brake label and divider take no space; the empty column 6
		// grows, so the controls sit in the 220 pixel last column.
		setLayout(new MigLayout("al center center, hidemode 3", "[][]0[]0[]0[]0[]0[grow][220]", "[]"));

		JLabel lblLogo = new JLabel(EgkImages.getInstance().getInformationIcon());
		lblBrake = new JLabel("Brake");
		lblBrakeDivider = new JLabel("|");
		lblWorkPiece = new JLabel("WorkPiece");
		lblPosition = new JLabel(String.format("%.2f mm", 0.0f));

		add(lblLogo, "cell 0 0, al center");
		add(lblBrake, "cell 1 0, al center");
		add(lblBrakeDivider, "cell 2 0, al center, gap 5px 5px");
		add(lblWorkPiece, "cell 3 0, al center");
		add(new JLabel("|"), "cell 4 0, al center, gap 5px 5px");
		add(lblPosition, "cell 5 0, al center");
		add(panelControls, "cell 7 0, growx, ax trail");
		
		setBackground(background);
	}
		
	public NormalStatus(Supplier<BksGripper> gripperSupplier, Supplier<CompletableFuture<BksParameters>> paramFutureSupplier, Map<String, JComponent> controlsMap, Color background) {
		this(gripperSupplier, paramFutureSupplier, new JPanel(new CardLayout()), background);
		
		// Each map key becomes the card name later passed to CardLayout.show; only JPanel entries
		// get the background color.
		controlsMap.forEach((keyStr, component) -> {
			panelControls.add(component, keyStr);			
			if(component instanceof JPanel) {
				component.setBackground(background);
			}
		});
	}
	
	public void updateStatus(Supplier<String> controlsKeySupplier) {		
		
		updateStatus();
		
		// Only a CardLayout panel switches cards, and CardLayout.show does nothing for a key that
		// names no card.
		if(panelControls.getLayout() instanceof CardLayout) {
			CardLayout cards = (CardLayout) panelControls.getLayout();
			cards.show(panelControls, controlsKeySupplier.get());
			panelControls.revalidate();
			panelControls.repaint();
		}
	}
	
	public void updateStatus() {
		// A disconnected gripper leaves every label as it was.
		if(!gripperSupplier.get().isConnected()) {
			return;
		}
				
		try {
			CompletableFuture<BksParameters> paramsFuture = paramFutureSupplier.get();
			
			try {
				// Blocks the caller for at most one second while waiting for the parameters.
				BksParameters params = paramsFuture.get(1000, TimeUnit.MILLISECONDS);			
				ModuleType moduleType = params.getModuleType();
					
				if(paramsFuture.isDone()) {
					lblBrake.setVisible(moduleType.isBrakeAvailable());
					lblBrakeDivider.setVisible(moduleType.isBrakeAvailable());
				}
			}
			catch(TimeoutException | ExecutionException | RuntimeException e) {
				// Parameters not available: keep the current brake label visibility
			}
			
			
            // Blue marks an engaged brake or a gripped workpiece, gray the opposite.
            if (gripperSupplier.get().getBrakeEngaged()) {
                lblBrake.setForeground(Color.blue);
            } else {
                lblBrake.setForeground(Color.gray);
            }
            
            if (gripperSupplier.get().getWorkpieceGripped()) {
                lblWorkPiece.setForeground(Color.blue);
            } else {
                lblWorkPiece.setForeground(Color.gray);
            }
            
            // One decimal is shown, so 12.34 becomes 12.3 mm, though the label starts as 0.00 mm.
            lblPosition.setText(String.format("%.1f mm", gripperSupplier.get().getActualPosition()));
		}
		catch(InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see the interruption.
            Thread.currentThread().interrupt();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
		
}
