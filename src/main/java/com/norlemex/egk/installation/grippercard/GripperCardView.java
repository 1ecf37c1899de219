/*
 * Builds a Swing panel showing one gripper's details: a header with its number and type name, a
 * body with an image, stroke, force, speed, serial number and firmware version, and a status bar
 * supplied by the caller along the bottom. The constructors fill the value labels with placeholder
 * text, and the real values arrive later through either updateGripperCardInfo overload. Both
 * overloads wait on a CompletableFuture of BksParameters using the given executor, then move to
 * the Swing event thread to choose the module image and rewrite the labels. The label fields are
 * shared state: they must exist before createBodyPanel runs, and the updates rewrite them.
 */
package com.norlemex.egk.installation.grippercard;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.status.StatusBar;
import com.norlemex.egk.style.Style;

import java.awt.Font;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.IntFunction;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class GripperCardView extends JPanel
{
    /**
     * Shown in the header, and reduced by one to form the index passed to the lookup function in
     * the second update overload.
     */
    private int gripperNumber;

    private JPanel headerPanel;
    private JPanel bodyPanel;

    /**
     * The caller's own status bar instance, docked at the bottom of the card and handed back
     * unchanged by the getter.
     */
    private StatusBar statusBar;

    private JLabel lblGripperNumber;
    private JLabel lblGripperName;
    private JLabel lblImage;
    private JLabel lblStroke;
    private JLabel lblMaxForce;
    private JLabel lblMaxSpeed;
    private JLabel lblSerialNumber;
    private JLabel lblFirmwareVersion;

    /**
     * Construct default gripper card.
     *
     * @param gripperNumber
     *            Gripper number.
     * @param statusBar
     *            Last update status on gripper information reading.
     */
    public GripperCardView(int gripperNumber, StatusBar statusBar)
    {
        // Placeholder values stay visible until an update replaces them, or for good if the
        // parameters future never completes normally.
        this(gripperNumber, "Loading...", "XXX", "XXX", "XXX", "XXXXXXXX", "X.X.X.XXXXX", statusBar);
    }

    /**
     * Construct a gripper card.
     * 
     * @param gripperNumber
     *            Gripper number in installation.
     * @param gripperName
     *            Name of the gripper.
     * @param stroke
     *            Maximum stroke of the gripper.
     * @param maxForce
     *            Maximum gripping force of the gripper.
     * @param maxSpeed
     *            Maximum speed of the gripper.
     * @param serialNumber
     *            Serial number of the gripper.
     * @param firmwareVersion
     *            Firmware version of the gripper.
     * @param statusBar
     *            Last update status on gripper information reading.
     */
    public GripperCardView(int gripperNumber, String gripperName, String stroke, String maxForce, String maxSpeed,
                           String serialNumber, String firmwareVersion, StatusBar statusBar)
    {
        // Stored first, so that the second update overload can later turn it into an index.
        this.gripperNumber = gripperNumber;

        // Layout of the gripper card.
        setLayout(new MigLayout("", "0[grow]0", "[]"));
        // Draws a 2-pixel frame on all four sides, inside a layout with one growing column and no
        // edge gaps, so the card fills its parent's width.
        setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, Style.GRAY_4));

        // Initialize labels in gripper information panel.
        lblGripperNumber = createBoldJLabel(String.format(Locale.ROOT, "Gripper %d:", gripperNumber));
        // The header string is built from the number, so gripper 2 reads "Gripper 2:".
        lblGripperName = createBoldJLabel(gripperName);

        // The generic image shows until an update picks one that matches the module type.
        lblImage = new JLabel(EgkImages.getInstance().getTempGripperImage());
        lblStroke = new JLabel(stroke);
        lblMaxForce = new JLabel(maxForce);
        lblMaxSpeed = new JLabel(maxSpeed);
        lblSerialNumber = new JLabel(serialNumber);
        lblFirmwareVersion = new JLabel(firmwareVersion);

        // Create panels containing gripper information and add labels.
        headerPanel = new JPanel(new MigLayout("", "[]10[]50[]30[][grow][]", "[]"));
        headerPanel.setBackground(Style.GRAY_6);

        headerPanel.add(lblGripperNumber, "cell 0 0");
        headerPanel.add(lblGripperName, "cell 1 0");

        // Must run after all the value labels above are created, because createBodyPanel adds
        // those same label fields to its sub-panels.
        bodyPanel = createBodyPanel();

        this.statusBar = statusBar;
        // Changes the passed-in status bar itself, so statusBar must not be null or this line
        // throws.
        this.statusBar.setBackground(Style.GRAY_6);

        // Add panels to the gripper card.
        add(headerPanel, "dock north");
        // The body takes the single grid cell between the docked header and the docked status bar,
        // and stretches horizontally.
        add(bodyPanel, "cell 0 0, growx");
        add(statusBar, "dock south");
    }

    /**
     * 바디에 들어갈 패널에 대한 생성
     */
    private JPanel createBodyPanel()
    {
        // The growing first and last columns take up the spare width, so the three content panels
        // in columns 1 to 3 sit centred between them.
        JPanel panel = new JPanel(new MigLayout("fillx, align left", "[grow]20[]20[]20[]20[grow]", "[]"));

        JPanel panelLeft = new JPanel(new MigLayout("", "", ""));
        panelLeft.add(lblImage, "cell 0 0 ");

        // The fixed 50-pixel middle column keeps the unit labels aligned while the value widths
        // change after an update.
        JPanel panelCenter = new JPanel(new MigLayout("", "[][50]5[]", "[]"));
        panelCenter.add(createBoldJLabel("Max Stroke:"), "cell 0 0");
        panelCenter.add(lblStroke, "cell 1 0");
        panelCenter.add(new JLabel("mm"), "cell 2 0");
        panelCenter.add(createBoldJLabel("Max Force:"), "cell 0 1");
        panelCenter.add(lblMaxForce, "cell 1 1");
        panelCenter.add(new JLabel("N"), "cell 2 1");
        panelCenter.add(createBoldJLabel("Max Speed:"), "cell 0 2");
        panelCenter.add(lblMaxSpeed, "cell 1 2");
        panelCenter.add(new JLabel("mm/s"), "cell 2 2");

        // The 150-pixel column leaves room for long serial and firmware strings without the layout
        // shifting.
        JPanel panelRight = new JPanel(new MigLayout("", "[][150]", "[]"));
        panelRight.add(createBoldJLabel("Serial No:"), "cell 0 0");
        panelRight.add(lblSerialNumber, "cell 1 0");
        panelRight.add(createBoldJLabel("Firmware Version:"), "cell 0 1");
        panelRight.add(lblFirmwareVersion, "cell 1 1");

        panel.add(panelLeft, "cell 1 0");
        panel.add(panelCenter, "cell 2 0");
        panel.add(panelRight, "cell 3 0");

        return panel;
    }

    /**
     * Create a label with bold font.
     * 
     * @param string
     *            String to be displayed.
     * @return The created JLabel.
     */
    private JLabel createBoldJLabel(String string)
    {
        JLabel label = new JLabel(string);
        // Keeps the label's current font family and size, changing only the style to bold.
        Font font = new Font(label.getFont().getName(), Font.BOLD, label.getFont().getSize());
        label.setFont(font);
        return label;
    }

    /**
     * Get the status bar of the gripper card.
     * 
     * @return The status bar of the gripper card.
     */
    public StatusBar getGripperCardStatusBar()
    {
        return statusBar;
    }

    /**
     * Get and update the gripper information on the gripper card.
     * 
     * @param parameters
     *            Future delivering the gripper parameters.
     * @param executor
     *            Executor used to wait for the parameters.
     */
    public void updateGripperCardInfo(CompletableFuture<BksParameters> parameters, Executor executor)
    {
        // The callback runs on the executor once the future completes; if it completes
        // exceptionally, the callback is skipped and the placeholders remain.
        parameters.thenAcceptAsync(params -> {
            // Swing components must be changed on the event dispatch thread, so the label updates
            // are queued there instead of running on the executor thread.
            SwingUtilities.invokeLater(() -> {
                try
                {
                    ImageIcon imageIcon = EgkImages.getInstance().getEguGripperImage();

                    // The checks run in the order EGU, EGK, EZU, and any other module type falls
                    // back to the default image.
                    if ( params.getModuleType().isTypeEgu())
                    {
                        imageIcon = EgkImages.getInstance().getEguGripperImage();
                    } else if ( params.getModuleType().isTypeEgk())
                    {
                        imageIcon = EgkImages.getInstance().getEgkGripperImage();
                    } else if ( params.getModuleType().isTypeEzu())
                    {
                        imageIcon = EgkImages.getInstance().getEzuGripperImage();
                    } else
                    {
                        imageIcon = EgkImages.getInstance().getDefaultImage();
                    }

                    lblImage.setIcon(imageIcon);
                    lblGripperName.setText(String.format(Locale.ROOT, "%s", params.getModuleType().toString()));
                    // Locale.ROOT fixes the decimal separator as a period whatever the default
                    // locale, so a range of 40.0 shows as "40.0".
                    lblStroke.setText(String.format(Locale.ROOT, "%.1f", params.getMaxPositionRange()));
                    // Modules with strong mode show the higher allowed grip force; all others show
                    // the standard maximum grip force.
                    if (params.getModuleType().isStrongModeSupported())
                    {
                        lblMaxForce.setText(String.format(Locale.ROOT, "%.1f", params.getMaxAllowGripForce()));
                    }
                    else
                    {
                        lblMaxForce.setText(String.format(Locale.ROOT, "%.1f", params.getMaxGripForce()));
                    }
                    lblMaxSpeed.setText(String.format(Locale.ROOT, "%.1f", params.getMaxVelocity()));
                    // The serial and firmware texts come from the parameters already formatted and
                    // are shown unchanged.
                    lblSerialNumber.setText(params.getSerialNumberText());
                    lblFirmwareVersion.setText(params.getSoftwareVersionText());
                }
                catch (Exception e)
                {

                }
            });
        }, executor);
    }

    public void updateGripperCardInfo(IntFunction<CompletableFuture<BksParameters>> parameters, Executor executor)
    {
        // The lookup function takes a zero-based index, so gripper 1 asks for index 0.
        int gripperIndex = gripperNumber - 1;
        // The lookup runs at once on the calling thread; only the wait for its result and the
        // label updates are deferred.
        CompletableFuture<BksParameters> params = parameters.apply(gripperIndex);
        // From here on, this overload works the same way as the first one: it waits on the
        // executor and then applies the labels on the event thread.
        params.thenAcceptAsync(p -> {
            SwingUtilities.invokeLater(() -> {
                try
                {
                    ImageIcon imageIcon = EgkImages.getInstance().getEguGripperImage();

                    if ( p.getModuleType().isTypeEgu())
                    {
                        imageIcon = EgkImages.getInstance().getEguGripperImage();
                    } else if ( p.getModuleType().isTypeEgk())
                    {
                        imageIcon = EgkImages.getInstance().getEgkGripperImage();
                    } else if ( p.getModuleType().isTypeEzu())
                    {
                        imageIcon = EgkImages.getInstance().getEzuGripperImage();
                    } else
                    {
                        imageIcon = EgkImages.getInstance().getDefaultImage();
                    }

                    lblImage.setIcon(imageIcon);
                    lblGripperName.setText(String.format(Locale.ROOT, "%s", p.getModuleType().toString()));
                    lblStroke.setText(String.format(Locale.ROOT, "%.1f", p.getMaxPositionRange()));
                    // As in the first overload, strong-mode support decides which force limit is
                    // shown.
                    if (p.getModuleType().isStrongModeSupported())
                    {
                        lblMaxForce.setText(String.format(Locale.ROOT, "%.1f", p.getMaxAllowGripForce()));
                    }
                    else
                    {
                        lblMaxForce.setText(String.format(Locale.ROOT, "%.1f", p.getMaxGripForce()));
                    }
                    lblMaxSpeed.setText(String.format(Locale.ROOT, "%.1f", p.getMaxVelocity()));
                    lblSerialNumber.setText(p.getSerialNumberText());
                    lblFirmwareVersion.setText(p.getSoftwareVersionText());
                }
                catch (Exception e)
                {

                }
            });
        }, executor);
    }
}
