/*
 * Shows the gripper's state as one of four cards in a single CardLayout panel: tool I/O missing,
 * disconnected, error or warning, and normal. The constructor builds every card once with the
 * given background. Each updateStatus call then picks a card from the tool port supplier and the
 * gripper from gripperSupplier. On the normal card it also has NormalStatus refresh the brake,
 * workpiece and position.
 */
package com.norlemex.egk.program.status;

import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.ServoGripper;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InstallationStatusBar extends StatusBar {

	private ErrorStatus errorStatus;
	private NormalStatus normalStatus;
	Supplier<BksGripper> gripperSupplier;
	private BooleanSupplier isToolPortAvailableSupplier;

	private JPanel statusBody;// JPanel for the Status card
 
	private CardLayout statusCards;// CardLayout for status
	
	private ErrorStatus disconnectedError;
	private ErrorStatus toolIOError;
	
	public InstallationStatusBar(Supplier<BksGripper> gripperSupplier, Supplier<CompletableFuture<BksParameters>> paramFutureSupplier, BooleanSupplier isToolPortAvailableSupplier, Color background) {
		super(gripperSupplier, isToolPortAvailableSupplier);

		this.gripperSupplier = gripperSupplier;
		this.isToolPortAvailableSupplier = isToolPortAvailableSupplier;
		
		setLayout(new MigLayout("al center center", "10[grow]10", "3[grow]3"));


		statusBody = new JPanel();
		statusCards = new CardLayout();
		statusBody.setLayout(statusCards);
		
		
		// THE ERROR PANEL
		disconnectedError = ErrorStatus.createDisconnectedErrorStatus(background);
		statusBody.add(disconnectedError, StatusBar.CardTypes.DISCONNECTED.toString());
		
		toolIOError = ErrorStatus.createToolIOErrorStatus(background);
		statusBody.add(toolIOError, StatusBar.CardTypes.TOOL_IO.toString());
		
		// The click runs the acknowledge call on the common pool through runAsync, so the gripper
		// call does not hold the Swing event thread; failures are only printed.
		errorStatus = ErrorStatus.createErrorStatus(e -> CompletableFuture.runAsync(() -> {
			try {
				gripperSupplier.get().acknowledge();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}), background);
		statusBody.add(errorStatus, StatusBar.CardTypes.ERROR.toString());
		
		
		// THE NORMAL PANEL	
		normalStatus = new NormalStatus(gripperSupplier, paramFutureSupplier, new JPanel(), background);
		statusBody.add(normalStatus, StatusBar.CardTypes.NORMAL.toString());
		
		// Until the first updateStatus call, the error card shows an empty message with the
		// Acknowledge button visible.
		statusCards.show(statusBody, StatusBar.CardTypes.ERROR.toString());// Show the Status error by default

		add(statusBody, "cell 0 0, grow");

		revalidate();
		repaint();
	}

	
	@Override
	public void updateStatus() {
		try {
			// Checks run in priority order: a missing tool port hides every gripper state, and a
			// disconnected gripper hides its error and warning.
			if(!isToolPortAvailableSupplier.getAsBoolean()) {
				statusCards.show(statusBody, StatusBar.CardTypes.TOOL_IO.toString());
			}
			else if(!gripperSupplier.get().isConnected()){
				statusCards.show(statusBody, StatusBar.CardTypes.DISCONNECTED.toString());
			}
			else if(gripperSupplier.get().getError() != ServoGripper.Error.NONE){
				// If an error occurred, update the ERROR panel
				ServoGripper.Error error = gripperSupplier.get().getError();
				// For example, code 26 with text A_B shows as 0x1A | A B.
				errorStatus.setText(String.format(String.format("0x%02X | %s", error.getCode(), error.toString().replace('_', ' '))));
				errorStatus.setAcknowledgeButtonVisible(error.isAcknowledgeable());
				statusCards.show(statusBody, StatusBar.CardTypes.ERROR.toString());
			}
			else if(gripperSupplier.get().getWarning() == ServoGripper.Warning.NOT_FEASIBLE) {
				// If a warning occurred, update the ERROR panel
				ServoGripper.Warning warning = gripperSupplier.get().getWarning();
				errorStatus.setText(String.format(String.format("0x%02X | %s", warning.getCode(), "WARNING " + warning.toString().replace('_', ' '))));
				errorStatus.setAcknowledgeButtonVisible(true);
				statusCards.show(statusBody, StatusBar.CardTypes.ERROR.toString());
			}
			else {
				// If no error occurred, show the NORMAL panel
				statusCards.show(statusBody, StatusBar.CardTypes.NORMAL.toString());
				normalStatus.updateStatus();
			}
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
