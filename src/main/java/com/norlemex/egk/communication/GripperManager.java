/*
 * Manages a set of BksGripper instances on one shared ModbusClient, each addressed by its Modbus
 * unit ID and paired with a BksParametersCache. connect opens the client and tries each gripper; a
 * failed attempt stores the exception and schedules a retry on a delay thread, and a successful
 * one starts the gripper's parameter load. Cyclic data errors reported by a gripper notify
 * disconnect listeners and schedule the same retry, while disconnect and removal interrupt pending
 * retries. Connect listeners hear every attempt with its exception or null. One lazily created
 * instance is shared through getInstance.
 */
package com.norlemex.egk.communication;

import com.norlemex.egk.common.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Gripper connection manager for a list of grippers
public class GripperManager {

    private GripperManager(){
        logger = LoggerFactory.getLogger(getClass());
    }

    public void connect(ModbusClient modbusClient) throws IOException {
        // compareAndSet lets only the first call after a disconnect act; later calls while
        // connected change nothing, including the stored client.
        if (isConnected.compareAndSet(false, true)) {
            this.modbusClient = modbusClient;
            this.modbusClient.connect();
            for(BksGripper gripper: grippers){
                attemptToConnect(gripper);
            }
        }
    }

    public synchronized void disconnect(){
        // Pending reconnect threads are interrupted before each gripper disconnects, and a delayed
        // attempt that has already left its sleep finds the manager disconnected, so it does not
        // reconnect the gripper afterwards.
        if(isConnected.compareAndSet(true, false)){
            for(BksGripper gripper: grippers) {
                cancelAttemptToConnect(gripper);
                // Only grippers that were connected are disconnected and reported, with a null
                // exception marking a requested disconnect rather than an error.
                if(gripper.isConnected()) {
                    gripper.disconnect();
                    for(DisconnectListener listener: disconnectListeners)
                        listener.disconnection(gripperInfo.get(gripper).modbusUnitId, gripper, null);
                }
            }
        }
    }

    public boolean isConnected(){
        return isConnected.get();
    }

    /**
     * Adds a gripper to be managed
     * @param modbusUnitId Unit ID for the Modbus device
     */
    public synchronized void add(int modbusUnitId){
        // The gripper and its info are stored before any connect, so the containsKey check in
        // attemptToConnect passes; a gripper added while connected is tried at once.
        BksGripper gripper = new BksGripper();
        grippers.add(gripper);
        gripperInfo.put(gripper, new GripperInfo(modbusUnitId, new BksParametersCache(gripper)));
        gripper.registerListener(cyclicDataListener);
        if(isConnected.get())
            attemptToConnect(gripper);
    }

    /**
     * Removes a gripper from the list of grippers
     * @param modbusUnitId Unit ID for the Modbus device
     */
    public void removeByUnitId(int modbusUnitId){
        // Linear scan that removes only the first gripper with this unit ID and does nothing when
        // none matches.
        for(int n=0;n<grippers.size();n++)
            if(gripperInfo.get(grippers.get(n)).modbusUnitId == modbusUnitId){
                removeByIndex(n);
                break;
            }
    }

    public synchronized void removeByIndex(int n){
        final BksGripper gripper = grippers.get(n);
        // The retry thread is interrupted and the map entry removed before disconnecting, so a
        // retry that still fires finds the gripper missing and returns.
        cancelAttemptToConnect(gripper);
        gripperInfo.remove(grippers.get(n));
        grippers.remove(n);
        gripper.unregisterListener(cyclicDataListener);
        gripper.disconnect();
    }

    /**
     * Removes all grippers from the manager
     */
    public void clear(){
        // Removes index 0 until empty; size counts map entries, which add and removeByIndex keep
        // in step with the list.
        while(size() > 0)
            removeByIndex(0);
    }

    public int size(){return gripperInfo.size();}

    /**
     * Retrieves the BksGripper instance from the manager by gripper list index
     * @param n index in the gripper list
     * @return gripper instance
     */
    public BksGripper getGripper(int n){
        return grippers.get(n);
    }

    /**Parameter Retrieval**/
    public CompletableFuture<BksParameters> getGripperParametersFuture(int n){
        // Returns the cache's current chain end, which stays pending until a connect has succeeded
        // and its load finished.
        return gripperInfo.get(getGripper(n)).parameters.getAllParametersFuture();
    }
    public BksParametersCache getGripperParametersCache(int n){
        return gripperInfo.get(getGripper(n)).parameters;
    }

    /**Connection Results**/
    public Exception getPreviousConnectResult(BksGripper gripper){
        // Null after a successful connect or error-free cyclic data, otherwise the last stored
        // exception.
        return gripperInfo.get(gripper).previousException;
    }
    public Exception getPreviousConnectResult(int n){
        return getPreviousConnectResult(grippers.get(n));
    }

    /**Listeners**/
    public interface ConnectListener{
        void connectionAttempt(int modbusUnitId, BksGripper gripper, Exception exResult);
    }
    public interface DisconnectListener{
        void disconnection(int modbusUnitId, BksGripper gripper, Exception exResult);
    }
    public void registerListeners(ConnectListener connectListener, DisconnectListener disconnectListener){
        connectListeners.add(connectListener);
        disconnectListeners.add(disconnectListener);
    }
    public void unregisterListener(ConnectListener connectListener, DisconnectListener disconnectListener){
        connectListeners.remove(connectListener);
        disconnectListeners.remove(disconnectListener);
    }

    /****************************************************/
    /***                  INTERNALS                   ***/
    /****************************************************/
    private synchronized void attemptToConnect(final BksGripper gripper){
        // A retry that was due when the manager disconnected or the gripper was removed is dropped.
        if(!isConnected.get() || !gripperInfo.containsKey(gripper))
            return;
        // On success the stored exception is cleared and a parameter load begins; on failure the
        // exception is kept and a retry is scheduled. Either way connect listeners are told below,
        // with null meaning success.
        try {
            logger.warn("Attempt to Connect | UID: {}", gripperInfo.get(gripper).modbusUnitId);
            gripper.connect(modbusClient.getRegisterBank(gripperInfo.get(gripper).modbusUnitId));
            gripperInfo.get(gripper).previousException = null;
            gripperInfo.get(gripper).parameters.beginParametersLoad();
        }catch(Exception err){
            err.printStackTrace();
            logger.warn("Attempt to Connect | UID: {} | exception: {}", gripperInfo.get(gripper).modbusUnitId, err.getMessage());
            gripperInfo.get(gripper).previousException = err;
            scheduleAttemptToConnect(gripper);
        }
        for(ConnectListener listener: connectListeners)
            listener.connectionAttempt(gripperInfo.get(gripper).modbusUnitId, gripper, gripperInfo.get(gripper).previousException);
    }
    private void scheduleAttemptToConnect(final BksGripper gripper){
        // The thread is kept in GripperInfo so cancelAttemptToConnect can interrupt it; a newer
        // schedule replaces the reference, so only the latest thread can be cancelled.
        Thread connectThread = Util.getDelayThread(() -> attemptToConnect(gripper), RECONNECT_DELAY_MS);
        gripperInfo.get(gripper).connectThread = connectThread;
        connectThread.start();
    }

    private void cancelAttemptToConnect(final BksGripper gripper){
        Thread connectThread = gripperInfo.get(gripper).connectThread;
        if(connectThread != null)
            connectThread.interrupt();
    }
    /**
     * Called with a null error on good cyclic data, which clears previousException. On an error,
     * listener exceptions are caught so the reconnect below is still scheduled; the log shows the
     * 1-based list position, so index 0 appears as gripper 1.
     */
    private final BksGripper.CyclicDataListener cyclicDataListener = (g, err) -> {
        this.gripperInfo.get(g).previousException = err;
        if (err != null) {
            try{
                for(DisconnectListener listener: this.disconnectListeners)
                    listener.disconnection(this.gripperInfo.get(g).modbusUnitId, g, err);
                this.logger.warn("CyclicData exception detected: gripper id:{}, gripper:{}", this.gripperInfo.get(g).modbusUnitId, this.grippers.indexOf(g) + 1);
            }catch(Exception e){
                this.logger.warn("Disconnect listener failed", e);
            }
            scheduleAttemptToConnect(g);
        }
    };

    /****************************************************/
    /***                   PRIVATES                   ***/
    /****************************************************/
    //CONSTANTS
    private static final int RECONNECT_DELAY_MS = 2000;

    //CONNECTIVITY
    private ModbusClient modbusClient;

    //GRIPPERS
    private ArrayList<BksGripper> grippers = new ArrayList<>();
    private HashMap<BksGripper,GripperInfo> gripperInfo = new HashMap<>();
    /**
     * Per-gripper state kept beside the list: unit ID and cache are fixed, while the last
     * exception and retry thread change over time.
     */
    private class GripperInfo{
        public GripperInfo(int modbusUnitId, BksParametersCache parameters) {
            this.modbusUnitId = modbusUnitId;
            this.parameters = parameters;
        }

        private final int modbusUnitId;
        private final BksParametersCache parameters;
        private Exception previousException = null;
        private Thread connectThread = null;
    }

    //LISTENERS
    private ArrayList<ConnectListener> connectListeners = new ArrayList<>();
    private ArrayList<DisconnectListener> disconnectListeners = new ArrayList<>();

    //STATUS
    private AtomicBoolean isConnected = new AtomicBoolean(false);

    //MISC
    private Logger logger;

    //SINGLETON PATTERN
    private static GripperManager manager;
    /**
     * Creates the instance on the first call; later calls return the same one.
     */
    public static GripperManager getInstance(){
        if(manager == null) manager = new GripperManager();
        return manager;
    }
}
