package com.norlemex.egk.installation.scan;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksGripperScanner;
import com.norlemex.egk.communication.GripperManager;
import com.norlemex.egk.communication.ModbusClient;
import com.norlemex.egk.communication.SerialPortParameterConfig;
import com.norlemex.egk.communication.SerialPortParameters;
import com.norlemex.egk.communication.ToolPortDataSource;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.style.EgkConstraints;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Scan Wizard class handles the user gui for scanning for grippers and
 * allowing the user to add, delete and move grippers.
 */
public class ScanWizard {
    /**
     * The popup is created in the constructor, so each wizard run owns its own dialog and it is
     * never reused.
     */
    private ScanPopup scanPopup; // The GUI class
    private BksGripperScanner scanner; // The scanning class
    private GripperManager manager; // The gripper manager (holding the list of grippers)
    private ModbusClient modbusClient; // The modbus client  (link to the modbus server class) to communicate with grippers
    /**
     * A single-thread executor, so the scan and the completion of a reordered list run one after
     * another on one worker thread, never on the Swing event thread.
     */
    private ExecutorService executor; // Thread executor
    private Logger logger; // Logger
    /**
     * This is completed once per run, from whichever stage finishes the wizard: not found, done or
     * select.
     */
    private CompletableFuture<List<Integer>> returnFuture; // Future class to return once scanning/deleting has finished
    private Runnable deleteGrippers; // Handle to deletegrippers function
    /**
     * This is static and overwritten by every new wizard. Popup listeners read it when they fire,
     * so they always see the contribution of the latest wizard.
     */
    public static EgkInstallationNodeContribution egkInstallationContribution = null;



    public enum ScanNavigation {
        DELETE,
        SCAN,
        SELECT,
        DONE,
        SCAN_ERROR,
        NOT_FOUND;
    }

    /**
     * The contribution is assigned before the popup is built, so that listeners created inside the
     * popup already have it to read.
     */
    private ScanWizard(JComponent parent, GripperManager manager, ModbusClient modbusClient,
                       CompletableFuture<List<Integer>> future, Runnable deleteGrippers, EgkInstallationNodeContribution contribution) {
        this.manager = manager;
        returnFuture = future;
        this.deleteGrippers = deleteGrippers;
        egkInstallationContribution = contribution;
        executor = Executors.newSingleThreadExecutor();
        // This is the cancel behaviour shared by the scan, select, error and not-found cards. It
        // cancels the caller's future, empties the manager on the wizard executor, after a scan
        // still running there, and then pushes the now empty configuration back to the
        // contribution.
        scanPopup = new ScanPopup(parent, e -> {
            // button stops scan popup
            returnFuture.cancel(false);
            executor.execute(() -> {
                manager.clear();
                SwingUtilities.invokeLater(egkInstallationContribution::updateConfiguration);
            });
        });
        this.modbusClient = modbusClient;
        scanner = new BksGripperScanner(modbusClient );
        logger = LoggerFactory.getLogger(getClass());
    }


    /**
     * Start the Gripper scan wizard
     * @param parent - parent GUI element
     * @param modbusClient - modbus client (links to the modbus server class to communite with grippers)
     * @param manager - manager class - list of grippers
     * @param run - run method to delete grippers (i.e. reset the manager class)
     * @return - return completable future list of grippers (returns only when scan is finished)
     */
    public static CompletableFuture<List<Integer>> startScanningWizard(JComponent parent, ModbusClient modbusClient, GripperManager manager, Runnable run, EgkInstallationNodeContribution contribution) {
        // The future is handed back right away. The caller learns the result only when one of the
        // final OK buttons completes it.
        CompletableFuture<List<Integer>> future = new CompletableFuture<>();
        new ScanWizard(parent, manager, modbusClient, future, run, contribution).startWizard();
        return future; // Future returned only when scanning is done
    }

    /**
     * Ensures correct start card is selected
     */
    private void startWizard() {
        // Showing the dialog also disables the settings and testing pages until a Cancel or OK
        // path enables them again.
        scanPopup.startPopup();
        logger.warn("Starting Scan Wizard");
        logger.warn(String.format(Locale.ROOT,"Num of defined grippers in grippers manager: %d", manager.size()));
        // The first gripper is selected before any scan, whatever the manager holds.
        egkInstallationContribution.setSelectedGripper(0); // Select the first gripper
        // An empty manager has nothing to lose, so the scan starts with no confirmation. Otherwise
        // the user must confirm on the delete card first.
        if (manager.size() == 0) {
            // No grippers in manager - ok to run scan
            logger.warn("Beginning with stage : SCAN");
            beginScanningProcess();
        } else {
            // may need to delete grippers
            logger.warn("Beginning with stage : DELETE");
            invokeChangingPopupPanel(ScanNavigation.DELETE);

            // If OK is clicked then delete the grippers
            scanPopup.setStageDeleteOKButtonAction(e -> {
                // remove the current grippers from the manager and continue
                deleteGrippers.run();
                beginScanningProcess();
            });
        }
    }

    /**
     * Perform scanning using the modbus client
     * @return - return completable list of grippers (integer list associated with modbus address)
     */
    private CompletableFuture<List<Integer>> scanningStage() {
        // The scan runs on the wizard executor so the Swing event thread stays responsive while
        // the bus is polled.
        return CompletableFuture.supplyAsync(() -> {
            // The manager is emptied first, so it holds only the ids found by this scan.
            manager.clear();
            try {
                // scan parameters are hard coded here
                List<Integer> unitIds = Arrays.stream(scanner.scan(2, 11, 14, 10)).boxed().collect(Collectors.toList());
                for (Integer i: unitIds) {
                    manager.add(i);
                    logger.warn(String.format(Locale.ROOT, "Add modbusId : %d", i));
                }
                // The connection is made only after all ids are added, so every found gripper is
                // part of the connect call.
                manager.connect(modbusClient);
                return unitIds;
            } catch (Exception e) {
                // On failure the error card is shown and the exception is rethrown wrapped. The
                // futures then complete exceptionally, so the stage logic in beginScanningProcess
                // does not run and the caller learns of the failure.
                invokeChangingPopupPanel(ScanNavigation.SCAN_ERROR);
                e.printStackTrace();
                returnFuture.completeExceptionally(e);
                throw new IllegalStateException(e);
            }
        }, executor);
    }

    /**
     * Logic to perform gripper scanning
     */
    private void beginScanningProcess() {
        invokeChangingPopupPanel(ScanNavigation.SCAN); // scanning display on UI
        // No executor is given here, so this step runs on the common pool. All UI changes from it
        // therefore go through invokeLater or the popup's own methods.
        scanningStage().thenAcceptAsync(modbusIds -> {
            // A scan cancelled while it ran has nothing left to show.
            if (returnFuture.isCancelled()) {
                return;
            }
            // The three branches are: zero ids leads to the not-found card, one id needs no
            // ordering, and two or more ids lead to the select card.
            if (modbusIds.isEmpty()) { // no gripper found
                logger.warn("No grippers found");
                invokeChangingPopupPanel(ScanNavigation.NOT_FOUND);
                scanPopup.setNotFoundStageAction(e -> {
                    logger.warn("Not Found: OK clicked");
                    logger.warn(String.format(Locale.ROOT, "Grippers Found: %s", modbusIds.toString()));
                    // The manager is cleared before completing, so the caller receives the ids
                    // only and must rebuild the manager from them.
                    manager.clear(); // Clear the manager
                    returnFuture.complete(modbusIds);
                });
            } else if (modbusIds.size() == 1) {
                // single gripper found - therefore no selection needed
                logger.warn("One gripper found");
                invokeChangingPopupPanel(ScanNavigation.DONE);
                scanPopup.setDoneStageAction(e -> {
                    logger.warn("Done: OK clicked");
                    logger.warn(String.format(Locale.ROOT, "Grippers Found: %s", modbusIds.toString()));
                    manager.clear(); // Clear the manager
                    returnFuture.complete(modbusIds);
                });
            } else {
                // This is called off the event thread and reads module types from grippers 0 and
                // 1. It assumes at least two grippers are in the manager, which holds in this
                // branch.
                scanPopup.configureStageSelect(manager);
                // Selection of Lower/Upper Gripper
                invokeChangingPopupPanel(ScanNavigation.SELECT);

                // return reordered list in future and switch gripper 2 and gripper 1 if necessary
                CompletableFuture<List<Integer>> reorderFuture = scanPopup.stageSelectGetReorderedIdsFuture(modbusIds);
                // The completion runs on the wizard executor, so clearing the manager cannot
                // overlap a scan still running on it.
                reorderFuture.thenAcceptAsync(reorderedList -> {
                    manager.clear();
                    returnFuture.complete(reorderedList);
                }, executor);
            }
        });
    }

    /**
     * Change the card view for the UI
     * @param nav - card to change to
     */
    private void invokeChangingPopupPanel(ScanNavigation nav) {
        // All card switches are posted to the event thread, because callers run on the executor or
        // the common pool.
        SwingUtilities.invokeLater(() -> scanPopup.showBodyCard(nav));
    }

    /**
     * Main method for testing in isolation
     * @param args
     */
    public static void main(String[] args) {
        Logger mainLogger = LoggerFactory.getLogger("main");


        // This is a stand-alone harness. The manager is given id 12 before the wizard starts, so
        // the wizard opens on the delete card.
        JFrame frame = new JFrame("EgkProgramNode");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);


        SerialPortParameters params =
                SerialPortParameters.createInstance("ttyUSB0", SerialPortParameterConfig.BaudRate.BAUD_115200,
                        SerialPortParameterConfig.Parity.EVEN, 8, SerialPortParameterConfig.StopBits.ONE);
        GripperManager manager = GripperManager.getInstance();
        manager.add(12);
        try {
            manager.connect(new ModbusClient(new ToolPortDataSource(params)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JButton button = UiComponentFactory.createImageButton(
                "Scanning", EgkImages.getInstance().getDashboardIcon(), "Center", "West");
        button.setPreferredSize(new Dimension(100, 32));
        button.setSize(button.getPreferredSize());
        button.addActionListener(e -> {
            ModbusClient modbusClient = new ModbusClient(new ToolPortDataSource(params));
            startScanningWizard(null, modbusClient, manager, () -> {
                mainLogger.info("Running delete gippers method");
            }, egkInstallationContribution).thenAcceptAsync(ids -> {
                mainLogger.info("Finally DONE!!! go home now!");
                mainLogger.info(String.format(Locale.ROOT, "Manager Connection State: %b, Number of grippers in manager: %d", manager.isConnected(), manager.size()));
            });
        });
        final JPanel panel = new JPanel(new MigLayout("", "[]", "[]"));
        panel.add(button, "cell 0 0");
        frame.getContentPane().add(panel);
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);

    }

    /**
     * Scanning Popup class which handles all of the user gui for gripper scanning.
     * The card states are:
     * 1. Delete -> warning states that the scan process will delete all grippers if started and asks
     * to continue. Once OK Clicked, runs the scan process (calls beginScanningProcess)
     *
     * 2. Scan -> asks to wait while scan process executes
     *
     * 3. Select -> choose position of grippers when more than one detected.
     *
     * 4. Done -> displays a scanning finished message
     *
     * 5. Scan error -> displays a scan error message
     *
     * 6. Not found -> displays a no grippers found message
     *
     */
    class ScanPopup extends JDialog {
        private JComponent parentComponent;
        private ActionListener cancelAction;
        private JPanel panelBody;
        private JPanel deletePanel;
        private JPanel scanPanel;
        private JPanel selectPanel;
        private JLabel lblGripperOne, lblGripperTwo;
        private JButton btnMoveGripperOne, btnMoveGripperTwo, btnOKStageDelete, btnCancelStageDelete, btnOKStageSelect;
        private JPanel donePanel, errorPanel, notFoundPanel;
        private JButton btnOKDoneStage, btnOKNotFoundStage;
        private JRadioButton rBtnGripperOne, rBtnGripperTwo;


        /**
         * The cancel action is kept so that each card's Cancel or OK button can attach it next to
         * its own dispose listener.
         */
        public ScanPopup(JComponent parent, ActionListener cancelAction) {
            this.parentComponent = parent;
            this.cancelAction = cancelAction;
            initComponent(cancelAction);
        }

        public void startPopup() {
            // Focus and visibility are set on the event thread. The pages are disabled below on
            // the calling thread without waiting for this.
            SwingUtilities.invokeLater(() -> {
                this.requestFocus();
                this.setVisible(true);
            });
            // disable settings page and testing page
            egkInstallationContribution.enableSettingsAndTesting(false);
        }

        public void stopPopup() {
            this.dispose();
        }

        /**
         * Initialize the GUI elements including the panel and border for the pop-up
         * @param cancelAction
         */
        private void initComponent(ActionListener cancelAction) {
            final JPanel panel = createBodyPanel();
            Border cardBorder = UiComponentFactory.createCardBorder("Scan Wizard", 0);
            panel.setBorder(cardBorder);
            // The window close button does nothing, so the wizard ends through a card's Cancel or
            // OK button, which set the pages again and end the caller's future.
            this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            this.add(panel);
            this.setPreferredSize(EgkConstraints.scanPopupSize());
            this.setFocusable(true);
            this.setResizable(false);
            this.pack();
            this.setLocationRelativeTo(parentComponent);
        }

        /**
         * Create all necessary sub-panels for the body panel
         * @return body panel (to be added to this)
         */
        private JPanel createBodyPanel() {
            // The card names are the enum toString values. showBodyCard must use the same keys or
            // CardLayout shows nothing new.
            panelBody = new JPanel(new CardLayout());

            // Panels necessary
            deletePanel = createDeletePanel();
            scanPanel = createScanPanel();
            selectPanel = createSelectPanel();
            notFoundPanel = createNotFoundPanel();
            donePanel = createDonePanel();
            errorPanel = createScanErrorPanel();

            // add panels to body
            panelBody.add(deletePanel, ScanNavigation.DELETE.toString());
            panelBody.add(scanPanel, ScanNavigation.SCAN.toString());
            panelBody.add(selectPanel, ScanNavigation.SELECT.toString());
            panelBody.add(donePanel, ScanNavigation.DONE.toString());
            panelBody.add(errorPanel, ScanNavigation.SCAN_ERROR.toString());
            panelBody.add(notFoundPanel, ScanNavigation.NOT_FOUND.toString());
            return panelBody;
        }

        /**
         * Change between different card layout views
         * @param card - card layout view to change to
         */
        public void showBodyCard(ScanNavigation card) {
            CardLayout cards = (CardLayout) panelBody.getLayout();
            cards.show(panelBody, card.toString());
        }

        /**
         * Create the delete panel card layout view
         * @return
         */
        private JPanel createDeletePanel() {
            final JPanel panel = new JPanel();
            panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

            // warning image
            final JLabel lblImg = new JLabel(EgkImages.getInstance().getWarningIcon());
            final JTextArea txtWarning = UiComponentFactory.createTextArea("Starting scan process will delete all currently configured grippers.");
            txtWarning.setPreferredSize(new Dimension(250, 50));

            btnCancelStageDelete = new JButton("Cancel");
            // Cancelling on the delete card leaves the manager untouched. It only closes the
            // dialog and gives back the settings and testing pages.
            btnCancelStageDelete.addActionListener(e -> {
                dispose();
                egkInstallationContribution.enableSettingsAndTesting(true);
            });
            btnOKStageDelete = new JButton("OK");
            btnOKStageDelete.setPreferredSize(btnCancelStageDelete.getPreferredSize());

            // need to add the top label
            final JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
            top.add(lblImg, "cell 0 0");
            top.add(txtWarning, "cell 1 0");


            final JPanel bottom = new JPanel(new MigLayout("", "[grow][][][grow]", "[]"));
            bottom.add(btnOKStageDelete, "cell 1 0");
            bottom.add(btnCancelStageDelete, "cell 2 0");

            panel.add(top, "cell 1 1, grow");
            panel.add(bottom, "dock south");

            return panel;
        }

        /**
         * Associate an action to the delete panel OK button
         * @param action
         */
        public void setStageDeleteOKButtonAction(ActionListener action) {
            // addActionListener adds to the button rather than replacing, so each call stacks
            // another action on the OK button.
            btnOKStageDelete.addActionListener(action);
        }

        /**
         * Associate an action to the delete panel CANCEL button
         * @param action
         */
        public void setStageDeleteCancelButtonAction(ActionListener action) {
            btnCancelStageDelete.addActionListener(action);
        }

        /**
         * Create the scanning panel card layout view
         * @return
         */
        private JPanel createScanPanel() {
            final JPanel panel = new JPanel();
            panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

            final JLabel lblWait = new JLabel("Please Wait...");
            final JButton btnCancel = new JButton("Cancel");
            // The shared cancel action clears the manager. The second listener then closes the
            // dialog.
            btnCancel.addActionListener(cancelAction);
            btnCancel.addActionListener(e -> {
                dispose();
            });

            final JPanel bottom = new JPanel(new MigLayout("", "[grow][][grow]", "[]"));
            bottom.add(btnCancel, "cell 1 0");

            panel.add(lblWait, "cell 1 1");
            panel.add(bottom, "dock south");
            return panel;
        }

        /**
         * Create the select panel card layout view
         * @return
         */
        private JPanel createSelectPanel() {
            final JPanel panel = new JPanel();
            panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

            final JLabel lblInstruct = new JLabel("Please select gripper one from the list of grippers");
            final JLabel lblWarning = new JLabel("Warning: Using move now will move grippers +/- 2mm");

            final JPanel top = new JPanel(new MigLayout("", "[grow][][grow]", "[][]"));
            top.add(lblInstruct, "cell 1 0");
            top.add(lblWarning, "cell 1 1");

            // gripper selection
            rBtnGripperOne = new JRadioButton();
            rBtnGripperTwo = new JRadioButton();
            // The button group makes the two choices exclusive. Only one gripper can be marked as
            // gripper one.
            ButtonGroup bg = new ButtonGroup();
            bg.add(rBtnGripperOne);
            bg.add(rBtnGripperTwo);

            lblGripperOne = new JLabel("****");
            lblGripperTwo = new JLabel("****");
            btnMoveGripperOne = new JButton("Move Now");
            btnMoveGripperTwo = new JButton("Move Now");

            final JPanel middle = new JPanel(new MigLayout("", "", ""));
            middle.add(lblGripperOne, "cell 1 0");
            middle.add(lblGripperTwo, "cell 1 1");
            middle.add(rBtnGripperOne, "cell 2 0");
            middle.add(rBtnGripperTwo, "cell 2 1");
            middle.add(btnMoveGripperOne, "cell 3 0");
            middle.add(btnMoveGripperTwo, "cell 3 1");

            final JButton btnCancel = new JButton("Cancel");
            btnCancel.addActionListener(cancelAction);
            btnCancel.addActionListener(e -> {
                dispose();
            });
            btnOKStageSelect = new JButton("OK");
            btnOKStageSelect.setPreferredSize(btnCancel.getPreferredSize());

            final JPanel bottom = new JPanel(new MigLayout("", "[grow][][][grow]", "[]"));
            bottom.add(btnOKStageSelect, "cell 1 0");
            bottom.add(btnCancel, "cell 2 0");

            panel.add(top, "dock north");
            panel.add(middle, "cell 1 1");
            panel.add(bottom, "dock south");
            return panel;
        }

        public void configureStageSelect(GripperManager manager) {
            // OK stays disabled until a radio button is chosen, so the reorder future cannot
            // complete with no choice made.
            SwingUtilities.invokeLater(() -> btnOKStageSelect.setEnabled(false));

            BksGripper gripperOne = manager.getGripper(0);
            BksGripper gripperTwo = manager.getGripper(1);
            // Configure Panel
            for (int attempt = 0; attempt < 5; attempt++) {
                try {
                    String gripperOneName = gripperOne.getModuleType().toString();
                    lblGripperOne.setText(gripperOneName);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int attempt = 0; attempt < 5; attempt++) {
                try {
                    String gripperTwoName = gripperTwo.getModuleType().toString();
                    lblGripperTwo.setText(gripperTwoName);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each call to this method adds another move listener. Called once per wizard, each
            // button gets one listener.
            btnMoveGripperOne.addActionListener(al -> {
                // The button is disabled while the move runs, so repeated clicks cannot queue
                // overlapping moves.
                btnMoveGripperOne.setEnabled(false);
                CompletableFuture.runAsync(() -> {
                    BksGripper gripper = manager.getGripper(0);
                    try {
                        // Braking is released and errors are acknowledged before each move. The
                        // move is +2 then -2, for a net displacement of zero in the units relative
                        // uses.
                        gripper.setBrakingEnabled(false);
                        gripper.acknowledge();
                        gripper.relative(2.0F);
                        gripper.acknowledge();
                        gripper.relative(-2.0F);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The button is enabled again on the event thread even when the move throws.
                    SwingUtilities.invokeLater(() -> btnMoveGripperOne.setEnabled(true));
                });
            });

            btnMoveGripperTwo.addActionListener(al -> {
                btnMoveGripperTwo.setEnabled(false);
                CompletableFuture.runAsync(() -> {
                    BksGripper gripper = manager.getGripper(1);
                    try {
                        gripper.setBrakingEnabled(false);
                        gripper.acknowledge();
                        gripper.relative(2.0F);
                        gripper.acknowledge();
                        gripper.relative(-2.0F);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SwingUtilities.invokeLater(() -> btnMoveGripperTwo.setEnabled(true));
                });
            });

            rBtnGripperOne.addActionListener(e -> btnOKStageSelect.setEnabled(true));
            rBtnGripperTwo.addActionListener(e -> btnOKStageSelect.setEnabled(true));

        }


        public void setStageSelectOKButtonAction(ActionListener action) {
            btnOKStageSelect.addActionListener(action);
        }

        /**
         * Return the id list in the correct order afterwards
         * @param idList
         */
        public CompletableFuture<List<Integer>> stageSelectGetReorderedIdsFuture(List<Integer> idList) {
            // A click on OK completes this future. Only the first two ids are used when swapping:
            // with [12, 13] and gripper two chosen, the result is [13, 12].
            CompletableFuture<List<Integer>> reorderFuture = new CompletableFuture<>();
            btnOKStageSelect.addActionListener(al -> {
                // If radio button two is selected then reorder the ids
                if (rBtnGripperTwo.isSelected()) {
                    ArrayList<Integer> reorderedList = new ArrayList<>();
                    reorderedList.add(idList.get(1));
                    reorderedList.add(idList.get(0));
                    reorderFuture.complete(reorderedList);
                } else {
                    reorderFuture.complete(idList);
                }
                // enable settings and testing
                egkInstallationContribution.enableSettingsAndTesting(true);
                dispose();
            });

            return reorderFuture;
        }

        // Panel for scan error
        private JPanel createScanErrorPanel() {
            final JPanel panel = new JPanel();
            panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

            final JLabel lblError = new JLabel("Scan Error! Please check connections and try again");
            final JButton btnOK = new JButton("OK");
            // The error OK button runs the shared cancel action, so the manager is cleared after a
            // failed scan.
            btnOK.addActionListener(cancelAction);
            btnOK.addActionListener(e -> {
                dispose();
            });

            final JPanel bottom = new JPanel(new MigLayout("", "[grow][][grow]", "[]"));
            bottom.add(btnOK, "cell 1 0");

            panel.add(lblError, "cell 1 1");
            panel.add(bottom, "dock south");
            return panel;
        }

        // Panel for no grippers found
        private JPanel createNotFoundPanel() {
            final JPanel panel = new JPanel();
            panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

            final JLabel lblNotFound = new JLabel("Error! No Grippers Found");
            btnOKNotFoundStage = new JButton("OK");
            // The cancel action is attached here at creation. The not-found listener from
            // beginScanningProcess is added later on top of it.
            btnOKNotFoundStage.addActionListener(cancelAction);
            btnOKNotFoundStage.addActionListener(e -> {
                dispose();
            });

            final JPanel bottom = new JPanel(new MigLayout("", "[grow][][grow]", "[]"));
            bottom.add(btnOKNotFoundStage, "cell 1 0");

            panel.add(lblNotFound, "cell 1 1");
            panel.add(bottom, "dock south");
            return panel;
        }

        public void setNotFoundStageAction(ActionListener listener) {
            btnOKNotFoundStage.addActionListener(listener);
        }

        private JPanel createDonePanel() {
            final JPanel panel = new JPanel();
            panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

            final JLabel lblDone = new JLabel("Scanning Finished");
            btnOKDoneStage = new JButton("OK");
            // This listener closes the dialog and enables the pages. The listener from
            // setDoneStageAction completes the caller's future.
            btnOKDoneStage.addActionListener(e -> {
                dispose();
                egkInstallationContribution.enableSettingsAndTesting(true);
            });

            final JPanel bottom = new JPanel(new MigLayout("", "[grow][][grow]", "[]"));
            bottom.add(btnOKDoneStage, "cell 1 0");

            panel.add(lblDone, "cell 1 1");
            panel.add(bottom, "dock south");
            return panel;        }

        public void setDoneStageAction(ActionListener listener) {
            btnOKDoneStage.addActionListener(listener);
        }
    }
}
