/*
 * Drives a servo gripper through a register bank, where the whole exchange is a single 64-bit word
 * at index 0 in each direction. After connect, a background thread reads and decodes the input
 * word about every 100 ms under a write lock and then notifies the registered listeners; the
 * getters read that decoded snapshot under the read lock. Each command is encoded into an output
 * word and sent through a handshake on the execute bit and the processCommand input flag. That
 * handshake counts its waits with waitForNextCycle, so it only makes progress while the update
 * thread keeps firing events. commandLock serializes commands and connection changes and is taken
 * before incomingDataLock.
 */
package com.norlemex.egk.communication;

import com.norlemex.egk.common.Util;

import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IoLinkGripper implements ServoGripper {

    // <editor-fold defaultstate="collapsed" desc="Private Types">
    
    private enum Command {
        /**
         * The wire code of each command is its ordinal, so reordering these constants changes what
         * is sent in bits 24-30; for example GRIP is 4 and STOP is 8.
         */
        FAST_STOP, ACKNOWLEDGE, REFERENCE, RELEASE, GRIP, ABSOLUTE, RELATIVE, STROKE_MEASUREMENT, STOP; 
        private int value;
        Command()
        {
        	value = ordinal();
        }
        public int getValue() {
			return value;
		}
    }
    
    public enum Status {
        /**
         * UNKNOWN is only the initial snapshot value: decoding masks the status to 0..7, so
         * fromInt never yields -1, and values 4..7 find no match.
         */
        UNKNOWN(-1), ERROR(0), OUT_OF_SPEC(1), MAINTENANCE_REQUIRED(2), READY_FOR_OPERATION(3);
        private int value;
        Status(int value) {
            this.value = value;
        }
		public int getValue() {
			return value;
		}
        /**
         * Linear search over the constants; returns null when nothing matches, which fromLong
         * turns into an exception.
         */
        public static Status fromInt(int value) {
            for(Status s : Status.values()) {
                if(s.getValue() == value) {
                    return s;
                }
            }
            return null;
        }
    }
    
    /**
     * Decoded copy of the last input word; its fields are written only by fromLong, which
     * readCyclicData calls under the write lock.
     */
    private class IncomingData {
        boolean processCommand = false;
        boolean blocked = false;
        boolean endStop = false;
        boolean success = false;
        boolean referenced = false;
        Status status = Status.UNKNOWN;
        boolean[] atWorkpiece = new boolean[8];
        boolean[] sensorSwitch = new boolean[2];
        float actualPosition = 0.0f;
        
        /**
         * The upper 32 bits carry flags in bits 31..27, status in 26..24, workpiece flags in
         * 23..16 and sensor switches in 9..8; the lower 32 bits carry the position.
         */
        public void fromLong(long longBits) throws Exception {        
            // The cast keeps exactly the upper 32 bits, so the sign extension of the shift does
            // not matter.
            int dword1 = (int)(longBits >> 32);

            processCommand = (dword1 & 0x80000000) != 0;
            blocked        = (dword1 & 0x40000000) != 0;
            endStop        = (dword1 & 0x20000000) != 0;
            success        = (dword1 & 0x10000000) != 0;
            referenced     = (dword1 & 0x08000000) != 0;
            status = Status.fromInt((dword1 >> 24) & 0x07);
            if (status == null) {
                throw new Exception("Unknown gripper status value.");
            }

            for(int i=0; i<atWorkpiece.length; i++) {
                // Addition binds tighter than the shift, so this shifts by 16+i; for example i=3
                // tests bit 19 of the upper word.
                atWorkpiece[i] = ((dword1 >> 16+i) & 0x01) != 0;
            }

            for(int i=0; i<sensorSwitch.length; i++) {
                sensorSwitch[i] = ((dword1 >> 8+i) & 0x01) != 0;
            }
        
            // The cast keeps the lower 32 bits, which are reinterpreted as an IEEE-754 float
            // rather than converted numerically.
            actualPosition = Float.intBitsToFloat((int)longBits);
        }
    };
    
    /**
     * One command word; execute() flips the execute flag on the same instance between writes.
     */
    private class OutgoingData {
        boolean execute = false;
        Command command;
        /**
         * No constructor sets this, so it stays 0 and bits 20-23 go out as zero.
         */
        int workpiece = 0;
        GripDirection gripDirection = GripDirection.OUTER_DIAMETER;	
        Force force = Force.PERCENT_100;
        float targetPosition = 0.0f;
        
        public OutgoingData(Command command) {
            this(command, GripDirection.OUTER_DIAMETER, Force.PERCENT_100, 0.0f);
        }

        public OutgoingData(Command command, GripDirection gripDirection) {
            this(command, gripDirection, Force.PERCENT_100, 0.0f);
        }
        
        public OutgoingData(Command command, GripDirection gripDirection, Force force) {
            this(command, gripDirection, force, 0.0f);
        }
        
        public OutgoingData(Command command, float position) {
            this(command, GripDirection.OUTER_DIAMETER, Force.PERCENT_100, position);
        }
        
        public OutgoingData(Command command, GripDirection gripDirection, Force force, float targetPosition) {
            this.command = command;
            this.gripDirection = gripDirection;
            this.force = force;
            this.targetPosition = targetPosition;
        }

        /**
         * Layout: bit 31 execute, bits 30..24 the command code, 23..20 workpiece, then direction
         * from bit 16 and force from bit 8; the lower word is the target position's float bits.
         * For example GRIP with execute set gives 0x84000000 before direction and force are added.
         */
        public long toLong() {
            int dword1 = (execute ? 0x80000000 : 0x00000000) |
                         ((command.getValue() & 0x7F) << 24) |
                         ((workpiece & 0x0F) << 20) |
                         (gripDirection.getValue() << 16) |
                         (force.getValue() << 8);
            int dword2 = Float.floatToIntBits(targetPosition);
            return (Util.uCastLong(dword1) << 32) | Util.uCastLong(dword2);
        }
    }

    /**
     * Called on the update thread after each read with null, or once with the exception that ended
     * the thread.
     */
    public interface CyclicDataListener extends EventListener
    {    
        void onUpdate(IoLinkGripper sender, Exception newException);
    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Member Variables">
    
    private RegisterBank registerBank;
    
    // Commands should always acquire the commandLock BEFORE the incomingDataLock,
    // otherwise there is a chance of deadlock
    private IncomingData incomingData = new IncomingData();
    /**
     * Fair read-write lock over incomingData: the update thread is the only writer, and the
     * getters can read concurrently between updates.
     */
    private ReentrantReadWriteLock incomingDataLock = new ReentrantReadWriteLock(true);
    /**
     * Reentrant, so connect can call disconnect and the command methods can call isConnected while
     * they already hold it.
     */
    private ReentrantLock commandLock = new ReentrantLock(true);


    /**
     * Source of the cyclic reads after connect; waitForNextCycle times out if this thread is not
     * running.
     */
    private Thread cyclicDataThread;
    /**
     * Copy-on-write lets waitForNextCycle add and remove its listener while fireEvent iterates on
     * the update thread.
     */
    private CopyOnWriteArrayList<CyclicDataListener> listeners = new CopyOnWriteArrayList<CyclicDataListener>();

    /**
     * Direction used by the parameterless release(); it starts as OUTER_DIAMETER.
     */
    private GripDirection previousGripDirection = GripDirection.OUTER_DIAMETER;
    /**
     * NEGATIVE_INFINITY means no known target, which makes getPositionReached false; volatile
     * because command callers write it and other threads may read it.
     */
    private volatile float commandedPosition = Float.NEGATIVE_INFINITY;
    private final float POSITION_REACHED_THRESHOLD = 0.1f;

    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Connection Methods">
    public void connect(RegisterBank registerBank) throws Exception {
        // The lock is held for the whole sequence, so no command can run between the old thread
        // stopping and the new one starting.
        commandLock.lock();
        try {
            disconnect();
            // Assigned after disconnect, which clears registerBank when an old thread exists.
            this.registerBank = registerBank;
        
            // The first read is synchronous, so the snapshot is valid before the thread starts and
            // a read failure is thrown to the caller instead of reaching listeners.
            readCyclicData();
        
            cyclicDataThread = new UpdateThread();
            cyclicDataThread.start();
        }
        finally {
            commandLock.unlock();
        }
    }
    
    public void disconnect() throws InterruptedException {
        commandLock.lock();
        try {
            if(cyclicDataThread != null) {
                cyclicDataThread.interrupt();
                // Waiting for the thread to finish ensures no cyclic read still uses registerBank
                // when it is cleared below.
                cyclicDataThread.join();
                cyclicDataThread = null;
                registerBank = null;
            }
        }
        finally {
            commandLock.unlock();
        }
    }
    
    public boolean isConnected() throws Exception {
        return Util.synchronize(commandLock, new Util.Operable<Boolean>(){
            public Boolean operate() throws Exception {
                // Only the thread reference and its interrupt flag are checked; the register bank
                // itself is not queried.
                if(cyclicDataThread != null && !cyclicDataThread.isInterrupted()) {
                    return true;
                }
                return false;
            }
        });
    }
    
    private class UpdateThread extends Thread {            
        
        private void fireEvent(Exception err) {
            for(CyclicDataListener listener : listeners) {
                listener.onUpdate(IoLinkGripper.this, err);
            }
        }        
        
        // Reads cyclically until interrupted; any error ends the thread after notifying the listeners
        @Override
        public void run() {            
            // Each cycle reads, notifies, then sleeps 100 ms, so the period is 100 ms plus the
            // read time.
            try {
                while(true) {
                    readCyclicData();
                    fireEvent(null);
                    
                    Thread.sleep(100); // Will check for thread cancel and sleep for 100 ms
                }
            }
            catch(InterruptedException err) {	
                // Restores the interrupt flag that the exception cleared before the thread ends.
                Thread.currentThread().interrupt();
            }
            catch(TimeoutException err) {
                // A timeout while an interrupt is pending is treated as a shutdown and is not
                // reported to listeners.
                if(!Thread.currentThread().isInterrupted()) {
                    fireEvent(err);
                }
            }
            catch(Exception err) {
                // Any other failure, such as an unknown status value, is reported once and ends
                // the loop.
                fireEvent(err);
            }
        }
    }   
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="ApplicationGripper Methods">
    private void readCyclicData() throws Exception {
        // Reading and decoding under the write lock means readers never see a snapshot that is
        // only partly updated.
        Util.synchronize(incomingDataLock.writeLock(), () -> {
            incomingData.fromLong(registerBank.getLong(0));
        });
    }
    
    /**
     * These getters return values from the last cyclic read, so they can be up to one cycle old.
     */
    @Override
    public float getActualPosition() throws Exception {
        final IoLinkGripper self = this;
        return Util.synchronize(incomingDataLock.readLock(), new Util.Operable<Float>(){
            public Float operate() throws Exception {            
                return self.incomingData.actualPosition;
            }
        });
    }
    
    @Override
    public boolean getEndStop() throws Exception {
        final IoLinkGripper self = this;
        return Util.synchronize(incomingDataLock.readLock(), new Util.Operable<Boolean>(){
            public Boolean operate() throws Exception {
                return self.incomingData.endStop;
            }
        });
    }
    
    @Override
    public boolean getSuccess() throws Exception {
        final IoLinkGripper self = this;
        return Util.synchronize(incomingDataLock.readLock(), new Util.Operable<Boolean>(){
            public Boolean operate() throws Exception {
                return self.incomingData.success;
            }
        });
    }
    
    @Override
    public boolean getReferenced() throws Exception {
        final IoLinkGripper self = this;
        return Util.synchronize(incomingDataLock.readLock(), new Util.Operable<Boolean>(){
            public Boolean operate() throws Exception {
                return self.incomingData.referenced;
            }
        });
    }
    
    @Override
    public  void acknowledge() throws Exception {
        execute(new OutgoingData(Command.ACKNOWLEDGE));
    }

    @Override
    public void reference() throws Exception {
        execute(new OutgoingData(Command.REFERENCE));
    }

    /**
     * execute resets commandedPosition and this overload sets no target, so getPositionReached is
     * false after this grip.
     */
    public void grip(GripDirection gripDirection, Force force) throws Exception {
        execute(new OutgoingData(Command.GRIP, gripDirection, force));
        // Recorded only after execute returns, so a grip that throws does not change the direction
        // used by release().
        previousGripDirection = gripDirection;
    }
    
    public void grip(GripDirection gripDirection, Force force, float position) throws Exception {
        execute(new OutgoingData(Command.GRIP, gripDirection, force, position));
        previousGripDirection = gripDirection;
        // Set after execute, because execute resets commandedPosition at its start.
        commandedPosition = position;
    }

    @Override
    public void release() throws Exception {
        // Releases in the direction of the last grip, OUTER_DIAMETER before any grip.
        release(previousGripDirection);
    }
    
    public void release(GripDirection gripDirection) throws Exception {
        execute(new OutgoingData(Command.RELEASE, gripDirection));
    }

    @Override
    public void absolute(float position) throws Exception {
        execute(new OutgoingData(Command.ABSOLUTE, position));
        commandedPosition = position;
    }

    @Override
    public void relative(float distance) throws Exception {
        // The target is taken from the position at command start, before the gripper moves.
        float startPosition = getActualPosition();
        execute(new OutgoingData(Command.RELATIVE, distance));
        commandedPosition = startPosition + distance;
    }

    @Override
    public void stop() throws Exception {
        execute(new OutgoingData(Command.STOP));
    }

    @Override
    public void fastStop() throws Exception {        
        // Unlike execute(), the word is written once with the execute bit clear, and only the wait
        // for processCommand to go low follows.
        final OutgoingData data = new OutgoingData(Command.FAST_STOP);
        final int MAX_RETRIES = 10;

        commandLock.lock();
        try {
            if(isConnected()) {
                registerBank.put(0, data.toLong());
                // Runs at most 11 cycle waits; if processCommand is still high after the wait with
                // i equal to 10, it throws.
                for(int i=0; i<=MAX_RETRIES && getProcessCommand(); i++) {
                    waitForNextCycle(200); // Wait for DI 0 to go low
                    if(i == MAX_RETRIES && getProcessCommand()) {
                        throw new TimeoutException("Timeout executing IoLinkGripper command");
                    }
                }
            }
            else {
                throw new Exception("IoLinkGripper execute requires a connection");
            }
        }
        finally {
            commandLock.unlock();
        }
    }
    
    // </editor-fold>

    @Override
    public void waitForComplete(int timeoutMs) throws Exception {
        throw new UnsupportedOperationException();
    }
    
    // <editor-fold defaultstate="collapsed" desc="Further ApplicationGripper Methods">
    public String getName() throws Exception{
        return "IoLinkGripper";
    }

    @Override
    public boolean getReady()  throws Exception {
        Status status = getStatus();
        // MAINTENANCE_REQUIRED still counts as ready, while UNKNOWN, ERROR and OUT_OF_SPEC do not.
        return (status == Status.READY_FOR_OPERATION || status == Status.MAINTENANCE_REQUIRED);
    }
    
    @Override
    public boolean getPositionReached() throws Exception {
        // For example, a target of 7.5 and an actual position of 7.45 differ by 0.05 and count as
        // reached, but 7.35 does not; with NEGATIVE_INFINITY the difference is infinite, so the
        // result is false.
        return Math.abs(getActualPosition() - commandedPosition) < POSITION_REACHED_THRESHOLD;
     }

    @Override
    public boolean getPreGripStarted() throws Exception {
        throw new UnsupportedOperationException();
    }
  
    @Override
    public boolean getWorkpieceGripped() throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getNoWorkpieceDetected() throws Exception {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public boolean getWrongWorkpieceGripped() throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getWorkpieceLost() throws Exception {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public boolean getSoftwareLimitReached() throws Exception {
        // The software limit is taken from the endStop flag of the snapshot.
        return getEndStop();
    }
    
    @Override
    public boolean getBrakeEngaged() throws Exception {
        // Reports the brake as not engaged; getBrakeAvailable below reports none available.
        return false;
    }
    
    @Override
    public boolean getBrakeAvailable() throws Exception{
        return false;
    }

    @Override
    public void absolute(float position, float speed) throws Exception {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void brakeTest() throws Exception {
        throw new UnsupportedOperationException();
    }   
    
    @Override
    public void relative(float distance, float speed) throws Exception {
        throw new UnsupportedOperationException();
    }   
    
    @Override
       public boolean getCommandProcessed() throws Exception{
        return false;
    }
    
    @Override
    public boolean notFeasible() throws Exception{
        return false;
    }
    
    @Override
    public boolean getCommandReceivedToggle() throws Exception{
    	return false;
    }

    @Override
    public void jogPositive(boolean setJogPositive, double targetVelocity) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public void jogNegative(boolean setJogNegative, double targetVelocity) throws Exception {
        throw new UnsupportedOperationException();

    }
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Private Methods">
    private boolean getProcessCommand() throws Exception {
        final IoLinkGripper self = this;
        return Util.synchronize(incomingDataLock.readLock(), new Util.Operable<Boolean>(){
            public Boolean operate() throws Exception {
                // Bit 31 of the input word, which is the flag execute() polls during the
                // handshake.
                return self.incomingData.processCommand;
            }
        });
    }
    
    /**
     * Blocks until the update thread fires its first event after the listener is registered, or
     * throws after timeout ms; with the 100 ms cycle, a timeout of 200 ms covers about two cycles.
     */
    public void waitForNextCycle(int timeout) throws TimeoutException, InterruptedException
    {    	
        final Semaphore readHappened = new Semaphore(1);
        // Takes the single initial permit so the count starts at zero and only a listener release
        // can satisfy the timed acquire.
        readHappened.tryAcquire();
        CyclicDataListener listener = new CyclicDataListener() {
            public void onUpdate(IoLinkGripper sender, Exception newException) {
                // Error events also release the permit, so a read that ends the thread wakes the
                // waiter as well.
                readHappened.release();
            }
        };
        registerListener(listener);
        try {
            if(!readHappened.tryAcquire(timeout, TimeUnit.MILLISECONDS))
            {
                  throw new TimeoutException("Timeout waiting for next cyclic read");
            }
        }
        finally {
            // Removed in finally so listeners do not pile up on timeouts or interrupts.
            unregisterListener(listener);
        }
    }
    
    private void execute(final OutgoingData data) throws Exception {
        final int MAX_RETRIES = 10;

        // Reset before taking the lock; the position commands set the real target after execute
        // returns.
        commandedPosition = Float.NEGATIVE_INFINITY; // command position not yet known, use infinity
        
        // Ensure no other threads run other commands simultaneously
        commandLock.lock();
        try {
            if(isConnected()) {
                int i;

                // Phase one writes the command with execute low, so the next step can produce a
                // rising edge.
                data.execute = false;
                registerBank.put(0, data.toLong());

                // PROCESS_COMMAND must be low before execute can be run
                for(i=0; i<MAX_RETRIES && getProcessCommand(); i++) {

                    waitForNextCycle(200); // Wait for DI 0 to go low
                }
                if(i >= MAX_RETRIES) {
                    throw new TimeoutException("Timeout executing IoLinkGripper command");
                }

                data.execute = true;
                // Setting execute creates the rising edge that starts the command.
                registerBank.put(0, data.toLong());
                // This wait does not count toward the retries, so the polling below starts at
                // least one cycle after the write.
                waitForNextCycle(200);

                // Execute is set, wait until response is received; the retries left over are shared with the first wait
                for(; i<MAX_RETRIES && !getProcessCommand(); i++) { 

                    waitForNextCycle(200); // Wait for DI 0 to go high
                }
                if(i >= MAX_RETRIES) {
                    throw new TimeoutException("Timeout executing IoLinkGripper command");
                }            

                data.execute = false;
                // Execute is dropped once the command is acknowledged, which leaves the output low
                // for the first phase of the next command.
                registerBank.put(0, data.toLong());
            }
            else {
                throw new Exception("IoLinkGripper execute requires a connection");
            }
        }
        finally {
            commandLock.unlock();
        }
    }
   
    private Status getStatus() throws Exception {
            final IoLinkGripper self = this;
            return Util.synchronize(incomingDataLock.readLock(), new Util.Operable<Status>(){
            public Status operate() throws Exception {
                // Returns UNKNOWN only before the first decode.
                return self.incomingData.status;
            }
        });
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Dynamic Listener Methods">
    
    public void registerListener(CyclicDataListener listener) {
        // Duplicates are not checked: a listener added twice is called twice, and each remove
        // takes out one occurrence.
        listeners.add(listener);
    }
    
    public void unregisterListener(CyclicDataListener listener) {
        listeners.remove(listener);
    }
    
    // </editor-fold>
	@Override
	public void createErrorWarningHashMap() throws Exception {
	}
}
