/*
 * Backs the installation screen for the grippers on the robot's tool serial port. The constructor
 * builds the serial settings and requests tool IO control. It then resets the shared
 * GripperManager, restores grippers whose Modbus IDs were saved in the data model, starts a static
 * RPC server for the generated robot script and registers script functions. When tool IO is
 * granted, toolIOConsumer connects the manager through the Modbus client, and a scan replaces the
 * stored IDs and cards. While the view is open, a timer refreshes every registered status bar and
 * the view.
 */
package com.norlemex.egk.installation;

import com.fazecast.jSerialComm.SerialPort;
import com.norlemex.egk.common.ReadScript;
import com.norlemex.egk.communication.BksGripper;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.communication.GripperManager;
import com.norlemex.egk.communication.GripperRPCHandler;
import com.norlemex.egk.communication.ModbusClient;
import com.norlemex.egk.communication.SerialPortParameterConfig;
import com.norlemex.egk.communication.SerialPortParameters;
import com.norlemex.egk.communication.SimpleRpcServer;
import com.norlemex.egk.communication.ToolPortDataSource;
import com.norlemex.egk.installation.grippercard.GripperCardView;
import com.norlemex.egk.installation.scan.ScanWizard;
import com.norlemex.egk.status.InstallationStatusBar;
import com.norlemex.egk.status.StatusBar;
import com.norlemex.egk.style.Style;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.function.FunctionException;
import com.ur.urcap.api.domain.function.FunctionModel;
import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidationFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EgkInstallationNodeContribution implements InstallationNodeContribution, ToolIOAccess {

    private InstallationAPIProvider apiProvider;
    private EgkInstallationNodeView view;
    private DataModel model;

    //RPC Server
    public static final int PORT = 55050;
    /**
     * The server is started on this field while generateScript writes PORT into the script, so
     * both must hold the same number.
     */
    private int simpleRpcPort = PORT;
    /**
     * Static so that a later contribution instance can find and stop the server started by an
     * earlier one before it starts its own.
     */
    private static SimpleRpcServer rpcServer;
    private static Thread simpleRpcThread;

    /**
     * Our ioController is created and knows where it is located.
     * The ToolIOAccess doesn't know if the IO have been setup (it lives before createXXX).
     * Something has to create the controller and feed back to the ToolIOAccess. This should happen
     * in the Constructor of the program or installation node contribution.
     */
    private final ToolIOController ioController;

    /**
     * Created in openView and cancelled in closeView. A cancelled Timer can't be reused, so each
     * openView makes a new one.
     */
    private Timer timer;
    private GripperManager manager;
    private SerialPortParameters params;
    private ExecutorService executorService;
    private Logger logger;
    private ModbusClient client;
    private ToolPortDataSource toolPort;

    /**
     * Data model keys: the count of grippers found by the last scan and their Modbus unit IDs,
     * which are stored as an int array in scan order.
     */
    private static final String CONFIGURED_GRIPPERS = "CONFIGURED_GRIPPERS";
    private static final int CONFIGURED_GRIPPERS_DEFAULT = 0;
    private static final String CONFIGURED_GRIPPERS_MODBUS_IDS_KEY = "LIST_CONFIGURED_GRIPPER_IDS";
    private static final int[] CONFIGURED_GRIPPERS_MODBUS_IDS_DEFAULT = new int[]{};
    
    public EgkInstallationNodeContribution(InstallationAPIProvider apiProvider, EgkInstallationNodeView view,
                                           DataModel model, CreationContext context) {
        this.apiProvider = apiProvider;
        this.view = view;
        this.model = model;

        logger =  LoggerFactory.getLogger(this.getClass());

        ControllableResourceModel crm = apiProvider.getInstallationAPI().getControllableResourceModel();

        // Tool port settings are 115200 baud, even parity, 8 data bits and one stop bit. The same
        // object configures the IO controller and the tool port.
        params = SerialPortParameters.createInstance("ttyTool",
                SerialPortParameterConfig.BaudRate.BAUD_115200,
                SerialPortParameterConfig.Parity.EVEN,
                8, SerialPortParameterConfig.StopBits.ONE);

        ioController = new ToolIOController(
                crm,
                apiProvider.getSystemAPI().getCapabilityManager(),
                this,
                params);

        // Hands control requests for the tool IO resource to ioController, which was given this
        // contribution as its ToolIOAccess.
        crm.requestControl(ioController);

        SerialPort serialPort = SerialPort.getCommPort(params.getPortName());
        serialPort.setParity(params.getParity().getAsInt()); //1 for ODD, 2 for EVEN, 0 for NONE
        serialPort.setNumStopBits(params.getStopBits().getAsSerialPortCode());
        serialPort.setNumDataBits(params.getDataBits());
        serialPort.setBaudRate(params.getBaudRate().getAsInt());

        toolPort = new ToolPortDataSource(params);
        client = new ModbusClient(toolPort);


        manager = GripperManager.getInstance();
        // The manager is a singleton that outlives this instance, so listeners are registered
        // again on every construction. On a disconnect event, the affected gripper object is
        // disconnected too.
        manager.registerListeners(
                (uid,g,e) -> logger.warn(String.format(Locale.ROOT,"Connected unitId:  %d, Exception %s", uid, e)),
                (uid,g,e) -> {
                    logger.warn(String.format(Locale.ROOT,"Disconnected unitId:  %d, Exception %s", uid, e));
                    g.disconnect();
                });

        try {
            // Drops any connection and grippers left in the singleton before restoring from the
            // data model. A failure here aborts construction with a RuntimeException.
            manager.disconnect();
            manager.clear();
        } catch (Exception e) {
            throw new RuntimeException("Unable to clear GripperManager", e);
        }

        // Only rebuilds manager entries and cards when a previous scan stored a nonzero count. The
        // cards are shown later by openView.
        if (getConfiguredGripperCount() > 0){
            repopulateGrippers();

        }

        // Start SimpleRPC Server
        startRpcServer(new SimpleRpcServer(simpleRpcPort, new GripperRPCHandler(manager)));

        createFunctions();

        // The pool is created last, so nothing earlier in the constructor may submit work to it.
        // openView and the scan path use it afterwards.
        executorService = Executors.newFixedThreadPool(5);
    }

    /**
     * Replaces any running server: the old one is stopped and its thread joined before the new
     * thread starts. An interrupt during the join restores the thread's interrupt flag, and the
     * new server still starts.
     */
    private static void startRpcServer(SimpleRpcServer server) {
        if (rpcServer != null){
            rpcServer.stop();
            if(simpleRpcThread!= null){
                try {
                    simpleRpcThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }

        rpcServer = server;
        simpleRpcThread = new Thread(rpcServer);
        simpleRpcThread.start();
    }

    public Executor getExecutor(){
        return executorService;
    }

    @Override
    public void openView() {

        // show the gripper cards restored from the data model once
        if (isRepopulateGripperCards) {

            view.getDashboardPanel().repopulateGrippers(repopulateGripperCards);

            for (GripperCardView card : repopulateGripperCards) {
                // The card's position matches the manager's gripper index because
                // repopulateGrippers filled both in the same order.
                int gripperIndex = repopulateGripperCards.indexOf(card);
                CompletableFuture<BksParameters> futureParams = getGripperManager().getGripperParametersCache(gripperIndex).getAllParametersFuture();
                // When the parameters finish loading, the view's configuration is refreshed on the
                // executor.
                futureParams.thenRunAsync(this::updateConfiguration, executorService);

                card.updateGripperCardInfo(futureParams, getExecutor());
            }

            // Cleared so that later openView calls don't add the same cards again.
            isRepopulateGripperCards = false;
        }

        updateConfiguration();

        // activate timer for periodic status bar update
        timer = new Timer("Timer");

        // The first status refresh comes after 150 ms and then one every 200 ms, until closeView
        // cancels the timer.
        long delay = 150L;
        long period = 200L;
        timer.schedule(createStatusUpdateTask(), delay, period);


        // The scan button follows whether the IO controller currently holds tool IO control.
        view.getDashboardPanel().setEnableScanButton(ioController.hasToolIOControl());



    }

    private void updateView() {

        view.updateComponent(this);
    }

    public void updateConfiguration(){
        view.configurationChanged(this);
    }


    public void enableSettingsAndTesting(boolean enable) {
        view.enableSettingsAndTesting(enable);
    }

    @Override
    public void closeView() {
        // deactivate periodic status bar update
        timer.cancel();
    }



    @Override
    public void generateScript(ScriptWriter writer) {
        // The template is read each time and its placeholders are filled line by line: debug off,
        // plus the loopback address and PORT, so the script reaches the RPC server on the same
        // machine.
        String[] script = ReadScript.readScriptFile("com/norlemex/egk/scripts/egk_contribution.script");


        // String transform
        for (String str : script) {
            str = str.replace("{debug}", String.valueOf(Boolean.FALSE));

            str = str.replace("{port}", String.valueOf(PORT));
            str = str.replace("{ip}", "127.0.0.1");

            writer.appendLine(str);
        }

    }

    /**
     * Copy-on-write, so the timer thread can iterate while other threads add or remove bars
     * without a ConcurrentModificationException. Each loop sees a snapshot.
     */
    CopyOnWriteArrayList<StatusBar> statusBars = new CopyOnWriteArrayList<>();

    /**
     * Each tick polls every registered bar, then pushes this contribution's state to the view. It
     * runs on the timer's own thread.
     */
    private TimerTask createStatusUpdateTask() {
        return new TimerTask() {
            @Override
            public void run() {
                for (StatusBar bar : statusBars) {
                    bar.updateStatus();
                }

                updateView();
            }
        };
    }

    /**
     * Written by toolIOConsumer and read by status bars and the scan path from other threads,
     * hence atomic.
     */
    AtomicBoolean toolPortAvailable = new AtomicBoolean(false);
    public boolean isToolIOAvailable(){
        return toolPortAvailable.get();
    }

    @Override
    public Consumer<Boolean> toolIOConsumer(){
        // On a grant, connects the manager over the Modbus client and refreshes the cards'
        // parameters on the Swing thread. A failed connect is only printed, and the cards are
        // still refreshed. On a revoke, the manager is disconnected and the tool port closed.
        return isToolAvailable -> {
            toolPortAvailable.set(isToolAvailable);
            if (isToolAvailable){
                logger.warn("Tool IO Consumer: granted connect to stuff");
                try {
                    manager.connect(client);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SwingUtilities.invokeLater(() -> view.getDashboardPanel().updateGripperCards(manager::getGripperParametersFuture));
            }else{
                logger.warn("Tool IO Consumer: revoked disconnect to stuff");
                manager.disconnect();
                toolPort.disconnect();
            }
        };
    }

    /**
     * Registers functions that program expressions can call by name with the listed arguments. All
     * registrations share one try, so a FunctionException stops the remaining ones and is only
     * printed.
     */
    private void createFunctions(){
        try {
            FunctionModel functionModel = apiProvider.getInstallationAPI().getFunctionModel();

            // check position
            String[] argsCheckPos = new String[] {"gripperNumber", "targetPosition", "posTolerance"};
            functionModel.addFunction("EGUEGK_checkPosition", argsCheckPos);
            functionModel.addFunction("EGUEGK_notFeasible", new String[] {"gripperNumber"});

            // ---- Status --------------------------------------------------------------------------------------------------------------

            functionModel.addFunction("EGUEGK_isReadyForOp", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isPositionReached", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isSWLimitReached", new String[] {"gripperNumber"});
     
            // workpiece related status
            functionModel.addFunction("EGUEGK_isWorkpieceGripped", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isWrongWPGripped", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isNoWPDetected", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isWorkpieceLost", new String[] {"gripperNumber"});

            // command 
            functionModel.addFunction("EGUEGK_isCommandProcessed", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isCommandReceived", new String[] {"gripperNumber"});

            functionModel.addFunction("EGUEGK_isBrakeSet", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isError", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_isWarning", new String[] {"gripperNumber"});

            functionModel.addFunction("EGUEGK_isConnected", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_getPosition", new String[] {"gripperNumber"});
            
            
            functionModel.addFunction("EGUEGK_getError", new String[] {"gripperNumber"});
            functionModel.addFunction("EGUEGK_getWarning", new String[] {"gripperNumber"});
            
            
            
            
            
            // ---- Command ----------------------------------------------------------------------------------------
            
            String[] argsMoveToPos = new String[] {"gripperNumber", "position", "isWaitComplete"};
            String[] argsMoveAbs = new String[] {"gripperNumber", "position", "speed", "isWaitComplete"};
            String[] argsMoveRel = new String[] {"gripperNumber", "position", "speed", "isWaitComplete"};
            String[] argsOutGripA = new String[] {"gripperNumber","position", "force", "speed", "isWaitComplete"};
            String[] argsOutGripUnknownWp = new String[] {"gripperNumber", "force", "speed", "isWaitComplete"};
            String[] argsInGripAtPos = new String[] {"gripperNumber", "position", "force", "speed", "isWaitComplete"};
            String[] argsInGripUnknownWp = new String[] {"gripperNumber", "force", "speed", "isWaitComplete"};
     

            functionModel.addFunction("EGUEGK_moveToPos", argsMoveToPos);
            functionModel.addFunction("EGUEGK_moveAbs", argsMoveAbs);
            functionModel.addFunction("EGUEGK_moveRel", argsMoveRel);
            functionModel.addFunction("EGUEGK_outsideGripAtPos", argsOutGripA);
            functionModel.addFunction("EGUEGK_outsideGripUnknwWP", argsOutGripUnknownWp);
            functionModel.addFunction("EGUEGK_insideGripAtPos", argsInGripAtPos); 
            functionModel.addFunction("EGUEGK_insideGripUnknwWp", argsInGripUnknownWp); 

        } catch (FunctionException e) {
            e.printStackTrace();
        }
    }

    public GripperManager getGripperManager(){
        return manager;
    }

    boolean isRepopulateGripperCards = false;
    List<GripperCardView> repopulateGripperCards = new ArrayList<>();

    /**
     * Defaults to 0 when nothing was stored, which skips repopulation in the constructor.
     */
    private int getConfiguredGripperCount(){
        return model.get(CONFIGURED_GRIPPERS, CONFIGURED_GRIPPERS_DEFAULT);
    }

    private void setConfiguredGripperCount(int numGrippers){
        model.set(CONFIGURED_GRIPPERS, numGrippers);
    }

    private List<Integer> getListConfiguredGripperIDs(){
        // The model stores an int array, which is boxed into a list so that indexOf can map an ID
        // to its position. An empty array yields an empty list.
        return Arrays.stream(model.get(CONFIGURED_GRIPPERS_MODBUS_IDS_KEY, CONFIGURED_GRIPPERS_MODBUS_IDS_DEFAULT)).boxed().collect(Collectors.toList());
    }

    private void setListConfiguredGripperIDs(List<Integer> ids){
        model.set(CONFIGURED_GRIPPERS_MODBUS_IDS_KEY, ids.stream().mapToInt(i->i).toArray());
    }

    public void addStatusBarToList(StatusBar statusBar){
        statusBars.add(statusBar);
    }
    public void removeStatusBarFromList(StatusBar statusBar){
        statusBars.remove(statusBar);
    }

    /**
     * Rebuilds manager entries and cards from the stored IDs and keeps the cards for openView.
     * Positions are 0-based and card numbers 1-based, so IDs [12, 5] give index 0 shown as gripper
     * 1 and index 1 shown as gripper 2.
     */
    private void repopulateGrippers(){
        List<Integer> gripperIds = getListConfiguredGripperIDs();

        List<GripperCardView> cards = new ArrayList<>();
        for (Integer uid : gripperIds){
            // indexOf returns the first match, so a duplicated ID would give both of its cards the
            // same index.
            int gripperIndex = gripperIds.indexOf(uid);

            manager.add(uid);

            // The suppliers look the gripper up by index on every call rather than holding it, so
            // they follow whatever the manager holds at that position.
            StatusBar bar = new InstallationStatusBar(() -> manager.getGripper(gripperIndex), () -> manager.getGripperParametersFuture(gripperIndex), this::isToolIOAvailable, Style.GRAY_6);
            addStatusBarToList(bar);
            int gripperNumber = gripperIndex + 1;
            GripperCardView card = new GripperCardView(gripperNumber, bar);
            cards.add(card);
        }

        // With no IDs the flag stays false, and openView leaves the dashboard as it is.
        if (!cards.isEmpty()) {
            repopulateGripperCards = cards;
            isRepopulateGripperCards = true;
        }
    }

    public BksGripper getGripper(int index){
        return manager.getGripper(index);
    }
    int selectedGripperIndex = 0;
    public int getSelectedGripper(){
        return selectedGripperIndex;
    }
    public void setSelectedGripper(int index){
        // Changing the selection refreshes the view's configuration right away.
        selectedGripperIndex = index;
        updateConfiguration();
    }

    public KeyboardInputFactory getKeyboardInputFactory() {
        return apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
    }
    public InputValidationFactory getInputValidationFactory() {
        return apiProvider.getUserInterfaceAPI().getUserInteraction().getInputValidationFactory();
    }

    public void scanAction(JComponent parent) {
        // The old cards are removed when the wizard starts; the IDs found are handled on the
        // executor, and the cards are swapped on the UI thread.
        ScanWizard.startScanningWizard(parent, client, manager, () -> view.getDashboardPanel().removeAllGripperCards(), this)
                .thenAcceptAsync(ids -> addScannedGripperCards(ids, cards -> view.getDashboardPanel().repopulateGrippers(cards)), executorService);
    }

    /**
     * Runs on the executor once the wizard returns the IDs found. Their order becomes each
     * gripper's index and card number.
     */
    private void addScannedGripperCards(List<Integer> foundIds, Consumer<List<GripperCardView>> cardConsumer) {
        for (Integer uid : foundIds) {
            manager.add(uid);
        }

        // Queued for the Swing thread rather than run here, since this method runs on the
        // executor.
        SwingUtilities.invokeLater(view.getDashboardPanel()::removeAllGripperCards);

        // The new IDs replace the stored list. The count is written at the end, after the cards
        // are built.
        setListConfiguredGripperIDs(foundIds);

        List<GripperCardView> cards = new ArrayList<>();

        for (Integer uid : foundIds){
            int gripperIndex = foundIds.indexOf(uid);
            StatusBar bar = new InstallationStatusBar(() -> manager.getGripper(gripperIndex), () -> manager.getGripperParametersFuture(gripperIndex), this::isToolIOAvailable, Style.GRAY_6);
            addStatusBarToList(bar);
            int gripperNumber = gripperIndex + 1;
            GripperCardView card = new GripperCardView(gripperNumber, bar);
            cards.add(card);
        }

        try {
            // Connects only while tool IO is granted; otherwise the connection is made later by
            // toolIOConsumer on a grant.
            if (isToolIOAvailable()) {
                manager.connect(client);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Problem connecting to manager", e);
        }

        for (GripperCardView card : cards) {
            int gripperIndex = cards.indexOf(card);
            // Starts a parameter load for each gripper, and the card fills in its information from
            // that future on the executor.
            CompletableFuture<BksParameters> futureParams = getGripperManager().getGripperParametersCache(gripperIndex).beginParametersLoad();
            card.updateGripperCardInfo(futureParams, getExecutor());

            // After the parameters arrive, each gripper is acknowledged and then fast-stopped, in
            // that order. A failure is only printed and doesn't affect the other grippers.
            futureParams.thenRunAsync(() -> {
                BksGripper gripper = manager.getGripper(gripperIndex);
                try {
                    gripper.acknowledge();
                    gripper.fastStop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, executorService);
        }

        cardConsumer.accept(cards);

        // store the number of grippers found by the scan
        setConfiguredGripperCount(cards.size());

        updateConfiguration();
    }

    public String getPolyscopeVersion(){
        SoftwareVersion version = apiProvider.getSystemAPI().getSoftwareVersion();
        // Formats as major.minor.bugfix.build with Locale.ROOT, so the digits don't depend on the
        // system locale.
        return String.format(Locale.ROOT,"%d.%d.%d.%d", version.getMajorVersion(), version.getMinorVersion(), version.getBugfixVersion(), version.getBuildNumber());
    }

    public InstallationAPIProvider getApiProvider(){
        return apiProvider;
    }
}
