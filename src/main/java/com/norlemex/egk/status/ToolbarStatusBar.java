/*
 * Status strip for a toolbar, fixed at 490 pixels wide, with four cards and a Fast Stop button in
 * the normal card. updateStatus chooses one card by priority and rewrites the shared error card. A
 * warning is shown as a hex code rather than looked-up text, and an IndexOutOfBoundsException
 * switches to the disconnected card.
 */
package com.norlemex.egk.status;

import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ToolbarStatusBar extends StatusBar {

    /**
     * card panel to show the current status
     */
    private ErrorStatus errorStatus;
    private NormalStatus normalStatus;

    /**
     * Package-private so the Fast Stop listener reads it through this; the gripper is fetched from
     * it on each use.
     */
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

    public ToolbarStatusBar(
            Supplier<BksGripper> gripperSupplier,
            Supplier<CompletableFuture<BksParameters>> paramFutureSupplier,
            BooleanSupplier isToolPortAvailableSupplier, Color background) {

        super(gripperSupplier, isToolPortAvailableSupplier);

        this.gripperSupplier = gripperSupplier;
        this.isToolPortAvailableSupplier = isToolPortAvailableSupplier;

        setLayout(new MigLayout(
                "al center center",
                "0[]0",
                "3[grow]3"));

        /* create statusBody */
        statusBody = new JPanel();
        statusCards = new CardLayout();
        statusBody.setLayout(statusCards);

        /* show disconnected message */
        disconnectedError = ErrorStatus.createDisconnectedErrorStatus(background);
        // Card names come from CardTypes.toString and updateStatus must show them by the same
        // keys; until then the first card added, disconnected, is visible.
        statusBody.add(disconnectedError, CardTypes.DISCONNECTED.toString());

        /* show toolIO error message */
        toolIOError = ErrorStatus.createToolIOErrorStatus(background);
        statusBody.add(toolIOError, CardTypes.TOOL_IO.toString());

        /* create error status card */
        errorStatus = ErrorStatus.createErrorStatus(e ->
                CompletableFuture.runAsync(() -> {
                    // runAsync moves the acknowledge call off the Swing event thread; failures are
                    // only printed.
                    try {
                        gripperSupplier.get().acknowledge();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }), background);

            statusBody.add(errorStatus, CardTypes.ERROR.toString());

        /* create normal status card */
        normalStatus = new NormalStatus(gripperSupplier, paramFutureSupplier, getStatusControlsFastStopComponent(), background);
        statusBody.add(normalStatus, CardTypes.NORMAL.toString());

        /* add the card layout to display child components */
        this.add(statusBody, "cell 0 0, width 490:490:490");
        // The body was added with min, preferred and max width all 490, so switching cards never
        // resizes the toolbar; revalidating lays out the new body.
        this.revalidate();
        this.repaint();

    }

    /**
     * Clicks run on the event thread: the button is disabled, fastStop is called directly and any
     * exception printed, then re-enabling is queued with invokeLater so it happens after this
     * handler returns.
     */
    JComponent getStatusControlsFastStopComponent() {
        JPanel panel = new JPanel(new MigLayout("al right center", "0[150]0", "0[]0"));
        JButton btn = new JButton("Fast Stop");
        btn.addActionListener(e -> {
            btn.setEnabled(false);
            try {
                this.gripperSupplier.get().fastStop();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            SwingUtilities.invokeLater(() -> btn.setEnabled(true));
        });
        panel.add(btn, "cell 0 0, growx");
        return panel;
    }

    /**
     * update StatusBar according to gripper status (error, warning, normal)
     */
    @Override
    public void updateStatus() {
        try{
            // Order decides the card when several conditions hold: a missing tool port wins over
            // disconnection, and an error wins over a warning.
            if(!isToolPortAvailableSupplier.getAsBoolean()){
                this.statusCards.show(statusBody, CardTypes.TOOL_IO.toString());
            }else if(!gripperSupplier.get().isConnected()) {
                statusCards.show(statusBody, CardTypes.DISCONNECTED.toString());
            }
            else if(gripperSupplier.get().getError() != 0) {
                int error = gripperSupplier.get().getError();
                errorStatus.setText(gripperSupplier.get().getErrorCode(error));
                errorStatus.setAcknowledgeButtonVisible(true);
                statusCards.show(this.statusBody,CardTypes.ERROR.toString());
                // Set after showing the card; the label goes on the first component of the button
                // panel, which createErrorStatus made the button.
                errorStatus.setAcknowledgeButtonText("Acknowledge");
            }else if(gripperSupplier.get().getWarning() != 0){
                int warning = gripperSupplier.get().getWarning();
                // Shows the raw warning number as at least four uppercase hex digits, e.g. warning
                // 26 becomes "Warning Code: 0x001A"; larger values print more digits.
                errorStatus.setText(String.format(Locale.ROOT,"%s", "Warning Code: 0x" + String.format(Locale.ROOT, "%04X", warning)));
                errorStatus.setAcknowledgeButtonVisible(true);
                statusCards.show(this.statusBody,CardTypes.ERROR.toString());
                errorStatus.setAcknowledgeButtonText("Dismiss");
            }else{
                /* send to normal status card */
                statusCards.show(this.statusBody, CardTypes.NORMAL.toString());
                // Normal-card labels refresh only here.
                normalStatus.updateStatus();
            }

        }catch(IndexOutOfBoundsException e){
            // An IndexOutOfBoundsException from any step above is handled as a lost connection.
            statusCards.show(this.statusBody, CardTypes.DISCONNECTED.toString());
        }
        catch (Exception e) {
            // Other exceptions are printed and the previous card stays.
            e.printStackTrace();
        }
    }
}
