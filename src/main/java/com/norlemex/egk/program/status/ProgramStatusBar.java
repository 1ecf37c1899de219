/*
 * Shows the gripper's state inside a program view as one of four CardLayout cards: tool I/O
 * missing, disconnected, error or warning, and normal. Separators docked above and below frame the
 * cards. The card choice matches the installation bar, but here the normal card holds the caller's
 * control components. Each normal refresh passes controlsKeySupplier, so the control card matching
 * the current key is shown. Every card uses a white background.
 */
package com.norlemex.egk.program.status;

import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.ServoGripper;
import com.norlemex.egk.style.Style;

import java.awt.CardLayout;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class ProgramStatusBar extends StatusBar {

	private ErrorStatus errorStatus;
	private NormalStatus normalStatus;
	Supplier<BksGripper> gripperSupplier;
	private BooleanSupplier isToolPortAvailableSupplier;

	private JPanel statusBody;// JPanel for the Status card
	private CardLayout statusCards;// CardLayout for status
	
	private ErrorStatus disconnectedError;
	private ErrorStatus toolIOError;
	
	/**
	 * Asked on every normal refresh for the name of the control card to show; the names come from
	 * the keys of controlsMap.
	 */
	private Supplier<String> controlsKeySupplier;
	
	public ProgramStatusBar(Supplier<BksGripper> gripperSupplier, Supplier<CompletableFuture<BksParameters>> paramFutureSupplier, BooleanSupplier isToolPortAvailableSupplier, Map<String, JComponent> controlsMap, Supplier<String> controlsKeySupplier) {
		super(gripperSupplier, isToolPortAvailableSupplier);
		
		this.gripperSupplier = gripperSupplier;
		this.isToolPortAvailableSupplier = isToolPortAvailableSupplier;
		this.controlsKeySupplier = controlsKeySupplier;
		

		setLayout(new MigLayout("al center center", "5[grow]5", "3[grow]3"));

		
		add(new JSeparator(), "dock north");

		statusBody = new JPanel();// JPanel for the Status card, changes depending on the situation (e.g. NORMAL, ERROR, etc.)
		statusCards = new CardLayout();
		statusBody.setLayout(statusCards);
		
		
		// THE ERROR PANEL
		disconnectedError = ErrorStatus.createDisconnectedErrorStatus(Style.WHITE);
		statusBody.add(disconnectedError, StatusBar.CardTypes.DISCONNECTED.toString());
		
		toolIOError = ErrorStatus.createToolIOErrorStatus(Style.WHITE);
		statusBody.add(toolIOError, StatusBar.CardTypes.TOOL_IO.toString());
		
		// Acknowledge runs off the Swing event thread through runAsync on the common pool;
		// exceptions from the gripper are printed, not shown.
		errorStatus = ErrorStatus.createErrorStatus(e -> CompletableFuture.runAsync(() -> {
			try {
				gripperSupplier.get().acknowledge();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}), Style.WHITE);
		statusBody.add(errorStatus, StatusBar.CardTypes.ERROR.toString());
		
		
		// THE NORMAL PANEL	
		normalStatus = new NormalStatus(gripperSupplier, paramFutureSupplier, controlsMap, Style.WHITE);
		statusBody.add(normalStatus, StatusBar.CardTypes.NORMAL.toString());
		
		// Until updateStatus first runs, the error card shows an empty message with a visible
		// Acknowledge button.
		statusCards.show(statusBody, StatusBar.CardTypes.ERROR.toString());// Show the Status error by default

		add(statusBody, "cell 0 0, grow");

		add(new JSeparator(), "dock south");
	}
	
	@Override
	public void updateStatus() {
		try {
		
			// Order matters: tool port, then connection, then error, then warning, so only the
			// first failing check picks the card.
			if(!isToolPortAvailableSupplier.getAsBoolean()) {
				statusCards.show(statusBody, StatusBar.CardTypes.TOOL_IO.toString());
			}
			else if(!gripperSupplier.get().isConnected()){
				statusCards.show(statusBody, StatusBar.CardTypes.DISCONNECTED.toString());
			}
			else if(gripperSupplier.get().getError() != ServoGripper.Error.NONE){
				// If an error occurred, update the ERROR panel
				ServoGripper.Error error = gripperSupplier.get().getError();
				// An error code of 3 with text X_Y reads 0x03 | X Y, and the button shows only for
				// acknowledgeable errors.
				errorStatus.setText(String.format(String.format("0x%02X | %s", error.getCode(), error.toString().replace('_', ' '))));
				errorStatus.setAcknowledgeButtonVisible(error.isAcknowledgeable());
				statusCards.show(statusBody, StatusBar.CardTypes.ERROR.toString());
			}
			else if(gripperSupplier.get().getWarning() == ServoGripper.Warning.NOT_FEASIBLE) {
				// If a warning occurred, update the ERROR panel
				ServoGripper.Warning warning = gripperSupplier.get().getWarning();
				// A NOT_FEASIBLE warning with code 10 reads 0x0A | WARNING NOT FEASIBLE and can
				// always be acknowledged.
				errorStatus.setText(String.format(String.format("0x%02X | %s", warning.getCode(), "WARNING " + warning.toString().replace('_', ' '))));
				errorStatus.setAcknowledgeButtonVisible(true);
				statusCards.show(statusBody, StatusBar.CardTypes.ERROR.toString());
			}
			else {
				// If no error occurred, show the NORMAL panel
				statusCards.show(statusBody, StatusBar.CardTypes.NORMAL.toString());
				normalStatus.updateStatus(controlsKeySupplier);
			}
		} catch (NullPointerException e) {
			return;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
