/*
 * Shows the normal gripper state in one row: brake, workpiece and jaw position labels plus a
 * caller-supplied controls component. The labels are built once in the constructor and afterwards
 * changed only by updateStatus. That method reads the gripper through the supplier and waits up to
 * one second for module parameters, which decide whether the brake labels appear.
 */
package com.norlemex.egk.status;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.ModuleType;

import java.awt.Color;
import java.util.Locale;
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

    /**
     * supplies the active gripper
     */
    private Supplier<BksGripper> gripperSupplier;
    /**
     * Gives a future of module parameters; it is requested anew on every update.
     */
    private Supplier<CompletableFuture<BksParameters>> paramFutureSupplier;
    /**
     * show current status of workpiece and brake
     */
    private JLabel lblWorkPiece;
    private JLabel lblBrake;
    /**
     * this divider is shown if the brake is available, otherwise it is hidden
     */
    private JLabel lblBrakeDivider;
    /**
     * show current position of the jaw
     */
    private JLabel lblPosition;
    private JComponent controlsComponent;

    public NormalStatus(Supplier<BksGripper> gripperSupplier,
                        Supplier<CompletableFuture<BksParameters>> paramFutureSupplier,
                        Color background) {
        // Without controls, an empty JPanel fills column 6.
        this(gripperSupplier, paramFutureSupplier, new JPanel(), background);

    }

    public NormalStatus(Supplier<BksGripper> gripperSupplier,
                        Supplier<CompletableFuture<BksParameters>> paramFutureSupplier,
                        JComponent controlsComponent,
                        Color background) {
        this.gripperSupplier = gripperSupplier;
        this.paramFutureSupplier = paramFutureSupplier;
        this.controlsComponent = controlsComponent;
        this.controlsComponent.setBackground(background);
        // hidemode 3 makes hidden components take no space, so hiding the brake labels shifts the
        // rest left; column 5 grows to fill and pushes the controls into the fixed 220-pixel
        // column 6.
        setLayout(new MigLayout(
                "al center center, hidemode 3",
                "[][]0[]0[]0[]0[grow, fill]0[220]",
                "[]"));

        // create components for normal state
        JLabel lblLogo = new JLabel(EgkImages.getInstance().getInformationIcon());
        lblLogo.setVisible(false);
        lblBrake = new JLabel("Brake");
        lblBrakeDivider = new JLabel("|");
        lblWorkPiece = new JLabel("WorkPiece");
        // Two decimals here while updates use one, so the label reads "Position  0.00 mm" until
        // the first update.
        lblPosition = new JLabel(String.format(Locale.ROOT, "Position  %.2f mm", 0.0f));


        // add all components to the view
        add(lblBrake, "cell 0 0, al left");
        add(lblBrakeDivider, "cell 1 0, al center, gap 5px 5px");
        add(lblWorkPiece, "cell 2 0, al center");
        add(new JLabel("|"), "cell 3 0, al center, gap 5px 5px");
        add(lblPosition, "cell 4 0, al center");
        add(controlsComponent, "cell 6 0, growx, ax trail, al right");

        this.setBackground(background);
    }

    /**
     * updates gripper status
     */
    public void updateStatus() {
        // Nothing changes while disconnected, so every label keeps its last value.
        if (!gripperSupplier.get().isConnected()) {
            return;
        }

        try {
            CompletableFuture<BksParameters> paramsFuture = paramFutureSupplier.get();
            try {
                // Blocks the calling thread for at most 1000 ms; whichever caught failure occurs,
                // the colour and position updates below still run.
                BksParameters params = paramsFuture.get(1000, TimeUnit.MILLISECONDS);
                ModuleType moduleType = params.getModuleType();
                if (paramsFuture.isDone()) {
                    lblBrake.setVisible(moduleType.isBrakeAvailable());
                    lblBrakeDivider.setVisible(moduleType.isBrakeAvailable());
                }
            } catch (TimeoutException | ExecutionException | RuntimeException e) {
                // ignore -> brake label visibility stays unchanged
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

            // Locale.ROOT keeps a dot as decimal separator; e.g. 12.345 is shown as "Position 12.3
            // mm".
            lblPosition.setText(String.format(Locale.ROOT, "Position %.1f mm", gripperSupplier.get().getActualPosition()));
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the update and restores the thread's interrupt
            // flag.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
