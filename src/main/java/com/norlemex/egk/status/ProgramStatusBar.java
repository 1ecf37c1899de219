/*
 * A card-based status strip for a program view. A separator is docked along the top, every card
 * uses the white style background, and the caller supplies the controls placed in the normal card.
 * updateStatus picks one card by priority (tool port, connection, error, warning, normal) and
 * rewrites the shared error card for the two fault cases.
 */
package com.norlemex.egk.status;

import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.style.Style;

import java.awt.CardLayout;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public class ProgramStatusBar extends StatusBar{

    /**
     * card panel to show the current status
     */
    private ErrorStatus errorStatus;
    private NormalStatus normalStatus;

    Supplier<BksGripper> gripperSupplier;
    private BooleanSupplier isToolPortAvailableSupplier;

    /**
     * main panel to hold all statuses and to switch between them
     */
    private JPanel statusBody;
    /**
     * card layout for statusBody
     */
    private CardLayout statusCards;

    private ErrorStatus disconnectedError;
    private ErrorStatus toolIOError;

    public ProgramStatusBar(
            Supplier<BksGripper> gripperSupplier,
            Supplier<CompletableFuture<BksParameters>> paramFutureSupplier,
            BooleanSupplier isToolPortAvailableSupplier,
            JComponent statusControls) {

        super(gripperSupplier, isToolPortAvailableSupplier);

        this.gripperSupplier = gripperSupplier;
        this.isToolPortAvailableSupplier = isToolPortAvailableSupplier;

        setLayout(new MigLayout(
                "al center center",
                "5[grow, fill]5",
                "3[grow]3"));


        // Docked north, the separator spans the full width above the status row regardless of the
        // cell grid.
        add(new JSeparator(), "dock north");

        /* create statusBody */
        statusBody = new JPanel();
        statusCards = new CardLayout();
        statusBody.setLayout(statusCards);

        /* show disconnected message */
        disconnectedError = ErrorStatus.createDisconnectedErrorStatus(Style.WHITE);
        statusBody.add(disconnectedError, CardTypes.DISCONNECTED.toString());

        /* show toolIO error message */
        toolIOError = ErrorStatus.createToolIOErrorStatus(Style.WHITE);
        statusBody.add(toolIOError, CardTypes.TOOL_IO.toString());

        /* create error status card */
        errorStatus = ErrorStatus.createErrorStatus(e ->
                CompletableFuture.runAsync(() -> {
                    try {
                        // Acknowledge runs via runAsync off the Swing event thread; exceptions are
                        // only printed.
                        gripperSupplier.get().acknowledge();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }), Style.WHITE);
        statusBody.add(errorStatus, CardTypes.ERROR.toString());

        /* create normal status card */
        normalStatus = new NormalStatus(gripperSupplier, paramFutureSupplier, statusControls, Style.WHITE);
        statusBody.add(normalStatus, CardTypes.NORMAL.toString());
        // Unlike the other bars, the error card is shown first, with the empty text
        // createErrorStatus gives it, until updateStatus picks a card.
        statusCards.show(statusBody, StatusBar.CardTypes.ERROR.toString());

        /* add the card layout to display child components */
        this.add(statusBody, "cell 0 0");
    }

    /**
     * update StatusBar according to gripper status (error, warning, normal)
     */
    @Override
    public void updateStatus() {
        // Example: tool port available, gripper connected, error 0 and warning 7 fall through to
        // the warning branch, which shows the error card with a Dismiss button.
        try{
            if(!isToolPortAvailableSupplier.getAsBoolean()){
                this.statusCards.show(statusBody, CardTypes.TOOL_IO.toString());
            }else if(!gripperSupplier.get().isConnected()) {
                statusCards.show(statusBody, CardTypes.DISCONNECTED.toString());
            }else if(gripperSupplier.get().getError() != 0) {
                int error = gripperSupplier.get().getError();
                // The error number is turned into display text by getErrorCode, and the label is
                // updated before the card is shown.
                errorStatus.setText(gripperSupplier.get().getErrorCode(error));
                errorStatus.setAcknowledgeButtonVisible(true);
                statusCards.show(this.statusBody,CardTypes.ERROR.toString());
                // The label is set on the first component of the button panel, the button
                // createErrorStatus put there.
                errorStatus.setAcknowledgeButtonText("Acknowledge");
            }else if(gripperSupplier.get().getWarning() != 0){
                int warning = gripperSupplier.get().getWarning();
                errorStatus.setText(
                        gripperSupplier.get().getErrorCode(warning)
                );
                errorStatus.setAcknowledgeButtonVisible(true);
                statusCards.show(this.statusBody,CardTypes.ERROR.toString());
                errorStatus.setAcknowledgeButtonText("Dismiss");
            }else{
                /* send to normal status card */
                statusCards.show(this.statusBody, CardTypes.NORMAL.toString());
                // Brake, workpiece and position refresh only when this branch is reached.
                normalStatus.updateStatus();
            }

        }catch(NullPointerException e) {
            /* ignored */
        }catch (Exception e) {
            // A NullPointerException anywhere above is swallowed and leaves the current card;
            // other exceptions are printed.
            e.printStackTrace();
        }

    }
}
