/*
 * Drives a servo gripper by reading and writing registers on a RegisterBank. After connect, a
 * background thread reads four status ints from PLC_SYNC_IN about every 150 ms. It decodes them
 * into one shared IncomingData under a read-write lock, bumps a cycle counter, wakes any waiting
 * threads and calls registered listeners. Commands are packed by OutgoingData into four ints and
 * written to PLC_SYNC_OUT under a command lock, first with the command bit clear and then with it
 * set, after which execute waits for the gripper to flip its command-received toggle. Parameter
 * getters and setters read or write one register each, swapping byte order.
 */
package com.norlemex.egk.communication;

import com.norlemex.egk.common.Util;

import java.util.EventListener;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * <p/>
 * BksGripper drives a servo gripper through its PLC data interface.
 *
 * The general pattern is:<br>
 * 1. Issue an execution command such as release()<br>
 * 2. Use waitForComplete() to wait for that command to finish<br>
 * Commands that require a prior reference run must
 * wait for getReferenced() to return true before continuing execution
 */
public class BksGripper implements BksParameters, ServoGripper {

    /**
     * Pairs codes[i] with description[i] into errorsAndWarnings, so the two arrays must keep the
     * same order. The constructor calls this once, and getErrorCode, getWarningCode and
     * getErrorCodeFromName all read the resulting map.
     */
    @Override
    public void createErrorWarningHashMap() throws Exception {
        // The loop runs over codes.length. A description array longer than codes has its extra
        // texts ignored, and a shorter one throws ArrayIndexOutOfBoundsException. A repeated code
        // would keep the later description.
        for (int i = 0 ; i < codes.length ; i++) {
            errorsAndWarnings.put(codes[i], description[i]);
        }
    }

    // Position Division Factor
    private static final float POSITION_DIVISION_FACTOR = 1000.0f;
    // Force Division Factor
    private static final double FORCE_DIVISION_FACTOR = 100.0;
    // speed Division Factor
    private static final double SPEED_DIVISION_FACTOR = 1000.0;

    // time out required for read data cycle
    private static final int WAIT_TIME_CYCLIC_DATA = 150;

    // error and warning codes reported by the gripper
    static final int[] codes = new int[] {
            0x00,
            0x03,
            0x04,
            0x05,
            0x12,
            0x14,
            0x1B,
            0x1C,
            0x28,
            0x2B,
            0x6C,
            0x6D,
            0x70,
            0x71,
            0x72,
            0x73,
            0x74,
            0x75,
            0x7C,
            0x7E,
            0x89,
            0x8A,
            0x8B,
            0x8C,
            0x8D,
            0x8E,
            0x8F,
            0x90,
            0x91,
            0x92,
            0x93,
            0x94,
            0x95,
            0x96,
            0x97,
            0x98,
            0x99,
            0x9B,
            0x9C,
            0x9D,
            0x9E,
            0x9F,
            0xA1,
            0xA2,
            0xB2,
            0xB4,
            0xB5,
            0xB6,
            0xB7,
            0xB8,
            0xB9,
            0xBA,
            0xBB,
            0xD4,
            0xD5,
            0xD6,
            0xD9,
            0xDE,
            0xDF,
            0xE1,
            0xE4,
            0xE7,
            0xEF,
            0xF0,
            0xF1,
            0xF2,
            0xF4,
            0xF5,
            0xF6,
            0xF7,
            0xF8,
            0xF9,
            0xFA,
            0xFB,
            0xFC,
            0x0194,
            0x0294,
            0x0394,
            0x0494,
            0x0594,
            0x0694,
            0x0794,
            0x0894,
            0x0994,
            0x0A94,
            0x0B94,
            0x0C94,
            0x0D94,
            0x0E94,
            0x0F94,
            0x1094,
            0x1194,
            0x1294,
            0x1394,
            0x1494,
            0x1594,
            0x1694,
            0x1794,
            0x1894,
            0x1994,
            0x1A94,
            0x1B94,
            0x1C94,
            0x1D94,
            0x1E94,
            0x1F94,
            0x2094,
            0x2194,
            0x2294,
            0x2394,
            0x2494,
            0x2594,
            0x2694,
            0x2794,
            0x2894,
            0x2994,
    };

    // error/warning description for each code
    static final String[] description = new String[] {
            "0x00: ERROR_NONE",
            "0x03: ERROR_NO_RIGHTS",
            "0x04: INFO_UNKNOWN_COMMAND",
            "0x05: INFO_FAILED",
            "0x12: INFO_WRONG_DATA_TYPE",
            "0x14: INFO_CONTROLLED_FROM_OTHER_CHANNEL",
            "0x1B: INFO_VALUE_LIMIT_MAX",
            "0x1C: INFO_VALUE_LIMIT_MIN",
            "0x28: ERROR_BRAKE_TEST_FAILED",
            "0x2B: ERROR_POSITIONS_DEVIATION_HIGH",
            "0x6C: ERROR_MOTOR_TEMP_LOW",
            "0x6D: ERROR_MOTOR_TEMP_HIGH",
            "0x70: ERROR_LOGIC_TEMP_LOW",
            "0x71: ERROR_LOGIC_TEMP_HIGH",
            "0x72: ERROR_LOGIC_VOLTAGE_LOW",
            "0x73: ERROR_LOGIC_VOLTAGE_HIGH",
            "0x74: ERROR_MOTOR_VOLTAGE_LOW",
            "0x75: ERROR_MOTOR_VOLTAGE_HIGH",
            "0x7C: ERROR_REBOOT",
            "0x7E: ERROR_POWER_STAGE",
            "0x89: ERROR_ZERO_VECTOR_NOT_FOUND",
            "0x8A: ERROR_ENCODER_PHASESHIFT",
            "0x8B: ERROR_ENCODER_SINE_LOW",
            "0x8C: ERROR_ENCODER_SINE_HIGH",
            "0x8D: ERROR_ENCODER_COSINE_LOW",
            "0x8E: ERROR_ENCODER_COSINE_HIGH",
            "0x8F: ERROR_ENCODER_SHORTCUT",
            "0x90: WARNING_LOGIC_TEMP_LOW",
            "0x91: WARNING_LOGIC_TEMP_HIGH",
            "0x92: WARNING_MOTOR_TEMP_LOW",
            "0x93: WARNING_MOTOR_TEMP_HIGH",
            "0x94: WARNING_CMD_NOT_FEASIBLE",
            "0x95: WARNING_POSITION_LIMIT_REACHED",
            "0x96: WARNING_LOGIC_VOLTAGE_LOW",
            "0x97: WARNING_LOGIC_VOLTAGE_HIGH",
            "0x98: WARNING_MOTOR_VOLTAGE_LOW",
            "0x99: WARNING_MOTOR_VOLTAGE_HIGH",
            "0x9B: WARNING_FLASHING_NOT_FEASIBLE",
            "0x9C: WARNING_ERASE_BLOCK_DEVICE_UNSUCCESSFUL",
            "0x9D: WARNING_FACTORY_RESET_UNSUCCESSFUL",
            "0x9E: WARNING_CHANGE_OF_CONTROL_AUTHORITY_PROHIBITED",
            "0x9F: WARNING_SHUTDOWN_NOT_PREPARED",
            "0xA1: WARNING_NO_WORKPIECE_DETECTED",
            "0xA2: WARNING_BACKUP_RESTORE_IN_PROGRESS",
            "0xB2: ERROR_SOFTWARE_ASSERTION_FAILED",
            "0xB4: ERROR_ENCODER_PULSECOUNT_MISMATCH",
            "0xB5: ERROR_ENCODER_INDEX_MISSING",
            "0xB6: ERROR_ENCODER_INDEX_MULTI",
            "0xB7: ERROR_ENCODER_HALL_ILLEGAL",
            "0xB8: ERROR_ENCODER_HALL_MISSING",
            "0xB9: ERROR_ENCODER_ABS_FAILED",
            "0xBA: ERROR_CHOPPER_TIMEOUT",
            "0xBB: ERROR_CHOPPER_FAILED",
            "0xD4: ERROR_INVALID_PHRASE",
            "0xD5: ERROR_SOFT_LOW",
            "0xD6: ERROR_SOFT_HIGH",
            "0xD9: ERROR_FAST_STOP",
            "0xDE: ERROR_CURRENT",
            "0xDF: ERROR_I2T",
            "0xE1: ERROR_INTERNAL",
            "0xE4: ERROR_TOO_FAST",
            "0xE7: ERROR_FLASH_DEVICE_FAILED",
            "0xEF: ERROR_COMMUNICATION_LOST",
            "0xF0: ERROR_REFERENCE_ABORT_TIMEOUT",
            "0xF1: ERROR_MOVE_ABORT_TIMEOUT",
            "0xF2: ERROR_NO_REFERENCE",
            "0xF4: ERROR_MOVE_BLOCKED",
            "0xF5: ERROR_BOOT_UNKNOWN_HARDWARE_DETECTED",
            "0xF6: ERROR_BLOCK_DEVICE_FAILED",
            "0xF7: ERROR_BOOT_ANYBUS_NOT_DETECTED",
            "0xF8: ERROR_BOOT_HARDWARE_NOT_SUPPORTED_BY_FIRMWARE",
            "0xF9: ERROR_BOOT_MODULE_NOT_SUPPORTED_BY_FIRMWARE",
            "0xFA: ERROR_PREPARE_FOR_SHUTDOWN_NOT_FEASIBLE",
            "0xFB: ERROR_FLASH_CONTENTS_LOST",
            "0xFC: ERROR_BOOT_ANYBUS_SOFTWARE_VERSION",
            "0x0194: IO-Link: the vendor specific command is not supported",
            "0x0294: IO-Link: the reset command is only allowed in the error state",
            "0x0394: The prepare for shutdown is not feasible in the current state",
            "0x0494: The softreset is not feasible in the current state",
            "0x0594: The command is not allowed in the current state",
            "0x0694: The command is not allowed in the error state",
            "0x0794: IO-Link: The factory reset is not allowed during data storage access",
            "0x0894: The software reboot is disabled by parameter 'enable_softreset'",
            "0x0994: Can not trigger the command while fast stop is active (bit fast_stop=0)",
            "0x0A94: Multiple commands are triggered simultaneously",
            "0x0B94: Tried to execute brake test without having a physical brake",
            "0x0C94: The command is not allowed during the brake test",
            "0x0D94: The brake release for manual movement is only allowed in the error state",
            "0x0E94: The workpiece release is only allowed when gripped",
            "0x0F94: The command is not allowed while holding a workpiece",
            "0x1094: The desired position is out of the valid range",
            "0x1194: The current position is already within the workpiece margins",
            "0x1294: The command is not allowed while gripping",
            "0x1394: The desired velocity is out of the valid range",
            "0x1494: The command is not allowed while jogging",
            "0x1594: The command is not allowed while moving to position",
            "0x1694: The desired current is out of the valid range",
            "0x1794: The command is not allowed while moving with current control",
            "0x1894: The command is not allowed while moving with field oriented vector control",
            "0x1994: The command is not allowed while moving with rotating vector control",
            "0x1A94: The desired acceleration is out of the valid range",
            "0x1B94: The command is not allowed while moving with speed control command",
            "0x1C94: The command is not allowed while referencing",
            "0x1D94: The command is not allowed while brake released for manual movement",
            "0x1E94: The command is not allowed while releasing a workpiece",
            "0x1F94: The command is not allowed during vector search",
            "0x2094: The command is not allowed while an error is pending",
            "0x2194: The command is not supported on this device",
            "0x2294: The minimum position is out of the valid range",
            "0x2394: The minimum position is larger than the maximum position",
            "0x2494: The maximum position is out of the valid range",
            "0x2594: The maximum position is smaller than the minimum position",
            "0x2694: Releasing workpiece would violate a software limit",
            "0x2794: Moving further into workpiece is not allowed",
            "0x2894: Command requires brake",
            "0x2994: The desired force is out of the valid range",
    };

    /**
     * Each command is a single bit in the control word sent to the gripper
     * via the PLC interface.
     */
    private enum Command {
        /**
         * Each number is a shift amount, not a mask: toInts sends a command as 1 << bit in the
         * first outgoing int. For example, GRIP(20) becomes 0x00100000.
         */
        REPEAT_COMMAND(30),
        RELEASE_BRAKE(29),
        SOFT_RESET(28),
        PREPARE_FOR_SHUTDOWN(27),
        ACKNOWLEDGE(26),
        STOP(25),
        FAST_STOP(24),
        MOVE_RELATIVE(22),
        MOVE_ABSOLUTE(21),
        GRIP(20),
        RELEASE(19),
        REFERENCE(18),
        JOG_POSITIVE(17),
        JOG_NEGATIVE(16),
        GRIP_AT_POSITION(8),
        BRAKETEST(6),
        /**
         * Only the jog constructor uses NONE, and jogs are written with toInts(false), so bit 0 is
         * never actually set by this value.
         */
        NONE(0);

        private int outgoingDataBit;

        Command(int outgoingDataBit) {
            this.outgoingDataBit = outgoingDataBit;
        }

        public int getOutgoingDataBit() {
            return outgoingDataBit;
        }
    }

    /**
     * Word addresses of the registers this class uses. PLC_SYNC_IN and PLC_SYNC_OUT carry the
     * cyclic status and command images, and the rest are single parameter or information
     * registers.
     */
    private enum RegisterMap {

        // DATA Interface Constants
        PLC_SYNC_IN(0x0040),
        PLC_SYNC_OUT(0x0048),

        // parameter registers
        GRIP_PREHOLD_TIME(0x0380),
        MODULE_TYPE(0x0500),
        WORKPIECE_LOST_DISTANCE(0x0528),
        WORKPIECE_RELEASE_DELTA(0x0540),
        GRIPPER_POSITION_MARGIN(0x0580),
        MAX_POSITION_RANGE(0x0588),
        GRIP_PREPOSITION_DELTA(0x05A8),
        MIN_POSITION(0x0600),
        MAX_POSITION(0x0608),
        ZERO_POSITION_OFFSET(0x0610),
        MIN_VELOCITY(0x0628),
        MAX_VELOCITY(0x0630),
        MAX_GRIP_VELOCITY(0x0650),
        MIN_GRIP_FORCE(0x0658),
        MAX_GRIP_FORCE(0x0660),
        MAX_ALLOW_FORCE(0x06A8),

        //describe read-only information registers
        SERIAL_NUMBER_TEXT(0x1000),
        SERIAL_NUMBER_ENCODED(0x1020),
        SOFTWARE_VERSION_TEXT(0x1118);

        private int address;

        RegisterMap(int address){
            this.address = address;
        }
        public int getAddress(){
            // For example, PLC_SYNC_IN at 0x0040 is read at 0x003F and MODULE_TYPE at 0x0500 at
            // 0x04FF.
            return address - 0x1;  // Minus 1 because register addresses start at 0, not 1
        }
    }

    /**
     * The gripper sends data back to the application via the PLC interface.
     */
    private class IncomingData {
        /**
         * Snapshot of the latest decoded status cycle. readCyclicData writes it only under the
         * write lock, and each getter reads one field under the read lock. The same object is also
         * the monitor that waitForNextCycle waits on.
         */
        boolean errorPresent = false;
        boolean warningPresent = false;
        boolean commandReceivedToggle = false;
        boolean commandSuccessfullyProcessed = false;
        boolean notFeasible = false;
        boolean readyForOperation = false;
        boolean workpiecePregripStarted = false;
        boolean positionReached = false;
        boolean workpieceGripped = false;
        boolean noWorkpieceDetected = false;
        boolean referenced = false;
        boolean softwareLimitReached = false;
        boolean brakeEngaged = false;
        boolean wrongWorkpieceGripped = false;
        boolean workpieceLost = false;
        float actualPosition = 0.0f;
        int error = 0;
        int warning = 0;

        /**
         * Decodes the four ints read from the PLC_SYNC_IN registers.
         * The swapEndian calls convert the register byte order of the
         * position and error/warning values.
         */
        public void fromInts(int[] ints) throws Exception {
            // Status bits are tested on ints[0] as read, without a byte swap. Comparing with != 0
            // rather than > 0 matters for bit 31, because 1 << 31 is Integer.MIN_VALUE, which is
            // negative.
            errorPresent = (ints[0] & (1 << 31)) != 0; //Bit 31
            warningPresent = (ints[0] & (1 << 30)) != 0; //Bit 30
            commandReceivedToggle = (ints[0] & (1 << 29)) != 0; //Bit 29
            commandSuccessfullyProcessed = (ints[0] & (1 << 28)) != 0; //Bit 28
            notFeasible = (ints[0] & (1 << 27)) != 0; //Bit 27

            readyForOperation = (ints[0] & (1 << 24)) != 0; //Bit 24
            workpiecePregripStarted = (ints[0] & (1 << 22)) != 0; //Bit 22
            positionReached = (ints[0] & (1 << 21)) != 0; //Bit 21
            workpieceGripped = (ints[0] & (1 << 20)) != 0; //Bit 20

            noWorkpieceDetected = (ints[0] & (1 << 19)) != 0; //Bit 19
            referenced = (ints[0] & (1 << 18)) != 0; //Bit 18
            softwareLimitReached = (ints[0] & (1 << 17)) != 0; //Bit 17
            wrongWorkpieceGripped = (ints[0] & (1 << 9)) != 0; //Bit 9
            brakeEngaged = (ints[0] & (1 << 7)) != 0; //Bit 7
            workpieceLost = (ints[0] & (1 << 8)) != 0; //Bit 8

            // The position word is byte-swapped and then divided by 1000. For example, a swapped
            // value of 12500 gives 12.5.
            actualPosition = Util.swapEndian(ints[1]) / POSITION_DIVISION_FACTOR;

            // After the swap, the low 16 bits hold the error and the high 16 bits hold the
            // warning. For a swapped word of 0x009400D9, error is 0xD9 and warning is 0x0094, and
            // each is forced to 0 when its present flag is clear. The unsigned shift keeps the
            // warning non-negative.
            error = errorPresent ? Util.swapEndian(ints[3]) & 0xFFFF : 0;
            warning = warningPresent ? Util.swapEndian(ints[3]) >>> 16  : 0;

        }

    }

    /**
     * The application sends data to the gripper via the PLC interface.
     */
    private class OutgoingData {
        /**
         * One command image. Every constructor chains to the seven-argument one, so all fields are
         * set from arguments and nothing changes after construction.
         */
        private Command command;
        private GripDirection gripDirection = GripDirection.OUTER_DIAMETER;
        private double targetPosition = 10.0;
        private double maxSpeed;
        private double force;
        private boolean jogPositive;
        private boolean jogNegative;

        public OutgoingData(Command command, GripDirection gripDirection, double targetPosition,
                            double maxSpeed, double force, boolean jogPositive, boolean jogNegative) {
        	this.command = command;
            this.gripDirection = gripDirection;
            this.targetPosition = targetPosition;
            this.maxSpeed = maxSpeed;
            this.force = force;
            this.jogPositive = jogPositive;
            this.jogNegative = jogNegative;
        }

        public OutgoingData(Command command, GripDirection gripDirection, double targetPosition,
                            double maxSpeed, double force) {
            this(command, gripDirection, targetPosition, maxSpeed, force, false, false);

        }

        public OutgoingData(Command command, double targetPosition, double maxSpeed, double force) {
            this(command, GripDirection.OUTER_DIAMETER, targetPosition, maxSpeed, force, false, false);
        }

        /**
         * Uses the gripper's cached maxSpeed and maxForce (the values connect loaded) and a
         * placeholder target of 10.0. This suits commands such as ACKNOWLEDGE or STOP that take no
         * motion values.
         */
        public OutgoingData(Command command) {
            this(command, GripDirection.OUTER_DIAMETER, 10.0, BksGripper.this.maxSpeed, maxForce, false, false);
        }

        /**
         * Jog image: the command is NONE, so only the jog bits mark the request, and
         * targetVelocity is carried in the speed slot.
         */
        public OutgoingData(boolean setJogPositive, boolean setJogNegative, double targetVelocity) {
            this(Command.NONE, GripDirection.OUTER_DIAMETER, 10.0, targetVelocity, maxForce, setJogPositive, setJogNegative);

        }

        /**
         * Java's ^ binds tighter than |, so the command term is XORed with the FAST_STOP bit
         * before the ORs. Normally bit 24 is therefore set alongside the command bit. When command
         * is true and this.command is FAST_STOP, 1<<24 ^ 1<<24 is 0 and bit 24 is cleared. Bit 31
         * marks inner-diameter gripping and bit 7 mirrors brakingEnabled at the moment of
         * encoding.
         */
        public int[] toInts(boolean command) {
            int primaryData = // [31] == Grip direction
                    (gripDirection == GripDirection.OUTER_DIAMETER ? 0 : Integer.MIN_VALUE)
                            | (brakingEnabled ? (1 << 7) : 0) // [7] == Brake enabled
                            | (command ? (1 << (this.command.getOutgoingDataBit())) : 0)
                            ^ (1 << Command.FAST_STOP.getOutgoingDataBit());
            // Jog bits are ORed in regardless of the command flag, so executeJog can send them
            // with toInts(false).
            if (jogPositive) {
                primaryData |= 1 << Command.JOG_POSITIVE.getOutgoingDataBit();
            }
            if (jogNegative) {
                primaryData |= 1 << Command.JOG_NEGATIVE.getOutgoingDataBit();
            }

            // Each value is scaled to an int, truncating toward zero, and then byte-swapped. For
            // example, position 12.3456 gives 12345, speed 25.0 gives 25000 and force 300.0 gives
            // 30000.
            int position = Util.swapEndian
                    ((int) (targetPosition * POSITION_DIVISION_FACTOR));
            int speed = Util.swapEndian((int) (maxSpeed * SPEED_DIVISION_FACTOR));
            int force = Util.swapEndian((int) (this.force * FORCE_DIVISION_FACTOR));
            return new int[] { primaryData, position, speed, force };
        }
    }

    /**
     * Set by connect and set back to null by disconnect, but only after the update thread has been
     * joined.
     */
    private RegisterBank registerBank;
    private IncomingData incomingData = new IncomingData();
    /**
     * Fair read-write lock: the update thread takes the write lock for each decode, and the status
     * getters share the read lock.
     */
    private ReentrantReadWriteLock incomingDataLock = new ReentrantReadWriteLock(true);
    /**
     * Serialises connect, disconnect, execute and executeJog. Because it is reentrant, connect can
     * call disconnect while already holding it.
     */
    private ReentrantLock commandLock = new ReentrantLock(true);
    /**
     * Guards writes to PLC_SYNC_OUT so that the two-step write in execute is not interleaved with
     * another write.
     */
    private ReentrantLock plcSyncOutLock = new ReentrantLock();
    /**
     * Last command image written by execute, with its command bit set. It is replaced on each
     * execute call.
     */
    private int[] plcSyncOut = new OutgoingData(Command.ACKNOWLEDGE).toInts(false);
    private Thread cyclicDataThread;
    /**
     * CopyOnWriteArrayList lets listeners register or unregister while fireEvent is iterating on
     * the update thread.
     */
    private CopyOnWriteArrayList<CyclicDataListener> listeners = new CopyOnWriteArrayList<CyclicDataListener>();
    /**
     * Incremented once per successful read, inside the incomingData monitor. waitForNextCycle
     * compares it to detect a fresh cycle.
     */
    private int cycleCount = 0;

    /**
     * Read on every toInts call, so a change takes effect with the next command or jog that is
     * written.
     */
    private boolean brakingEnabled = false;

    /**
     * Default limits. connect replaces both with values read from the gripper, and many commands
     * send them as speed and force.
     */
    private float maxSpeed = 25.0f;
    private float maxForce = 300.0f;


    /**
     * Fills the map of error and warning codes with their descriptions.
     */
    public BksGripper() {
        // A failure while filling the map is only printed, and construction still completes.
        try {
            createErrorWarningHashMap();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Order matters: stop any earlier session, attach the bank, cache the limits, read one cycle
     * so that status is valid, then start polling. If any step throws, the lock is released and no
     * thread is started, so isConnected stays false.
     */
    public void connect(RegisterBank registerBank) throws Exception {
        commandLock.lock();
        try {
            // Safe to call while holding commandLock because the lock is reentrant.
            disconnect();
            this.registerBank = registerBank;

            // These cached values become the default speed and force for release, stop,
            // acknowledge and the other commands that take no speed or force.
            maxSpeed = getMaxVelocity();
            maxForce = getMaxGripForce();

            // A synchronous first read means getters and waitForNextCycle see real data before the
            // thread's first cycle. An exception here propagates out of connect.
            readCyclicData();
            cyclicDataThread = new UpdateThread();
            cyclicDataThread.start();
        } finally {
            commandLock.unlock();
        }
    }

    /**
     * Does nothing when no update thread exists, and in that case registerBank is left as it is.
     */
    public void disconnect() {
        commandLock.lock();
        try {
            if (cyclicDataThread != null) {
                cyclicDataThread.interrupt();
                try {
                    // Joining before registerBank is nulled ensures the thread's in-flight
                    // readCyclicData finishes with a valid bank.
                    cyclicDataThread.join();
                } catch (InterruptedException e) {
                    // Restores the caller's interrupt flag. Cleanup below still runs even though
                    // the join was cut short.
                    Thread.currentThread().interrupt();
                }
                cyclicDataThread = null;
                registerBank = null;
            }
        } finally {
            commandLock.unlock();
        }
    }

    public boolean isConnected() {
        // Works on a local copy because disconnect may set the field to null between the check and
        // the isInterrupted call.
        Thread cyclicDataThreadCopy = cyclicDataThread;
        // A thread that was started but has since had its interrupt flag set counts as
        // disconnected.
        if(cyclicDataThreadCopy == null || cyclicDataThreadCopy.isInterrupted()) {
            return false;
        } else {
            return true;
        }
    }

    private void readCyclicData() throws Exception {
        // Four consecutive ints: the status word, the position, an unused-by-decode slot and the
        // error/warning word.
        final int[] plcSyncIn = registerBank.getInts(RegisterMap.PLC_SYNC_IN.getAddress(), 4);
        // The decode runs under the write lock so that readers never see a half-updated snapshot.
        Util.synchronize(incomingDataLock.writeLock(), () -> {
            incomingData.fromInts(plcSyncIn);
        });
        // The counter and notifyAll run under the incomingData monitor, the same object that
        // waitForNextCycle waits on. Without this, wait() would throw
        // IllegalMonitorStateException. They come after the update, so woken waiters read the
        // new flags.
        synchronized(incomingData) {
            cycleCount++;
            incomingData.notifyAll();
        }
    }

    @Override
    public float getActualPosition() throws Exception {
        // Each status getter takes the read lock just long enough to copy one field of the latest
        // snapshot. Two getter calls in a row may therefore see different cycles.
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.actualPosition);
    }

    /**
     * Returns the same flag as getSoftwareLimitReached.
     */
    @Override
    public boolean getEndStop() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.softwareLimitReached);
    }

    @Override
    public boolean getSuccess() throws Exception {
        // Returns the same flag as getCommandProcessed.
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.commandSuccessfullyProcessed);
    }

    @Override
    public boolean getReferenced() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.referenced);
    }

    @Override
    public void acknowledge() throws Exception {
        // Sent with the cached limits and a placeholder position, which the ACKNOWLEDGE command
        // does not use.
        execute(new OutgoingData(Command.ACKNOWLEDGE));
    }

    @Override
    public void brakeTest() throws Exception {
        execute(new OutgoingData(Command.BRAKETEST));
    }

    @Override
    public void reference() throws Exception {
        execute(new OutgoingData(Command.REFERENCE));
    }

    @Override
    public void release() throws Exception {
        // Releases toward position 0.0 with the cached maxSpeed and maxForce, always using the
        // outer-diameter direction bit.
        execute(new OutgoingData(Command.RELEASE, GripDirection.OUTER_DIAMETER, 0.0, maxSpeed, maxForce));
    }

    /**
     * Jogging moves the axis continuously in one direction.
     *
     * setJogPositive = true starts jogging in the positive direction at targetVelocity;
     * setJogPositive = false stops an ongoing jog.
     */
    @Override
    public void jogPositive(boolean setJogPositive, double targetVelocity) throws Exception {
        // Passing false for setJogPositive writes an image with both jog bits clear, which stops
        // any jog.
        executeJog(setJogPositive, false, targetVelocity);
    }

    @Override
    public void jogNegative(boolean setJogNegative, double targetVelocity) throws Exception {
        executeJog(false, setJogNegative, targetVelocity);
    }

    @Override
    public void absolute(float position) throws Exception {
        // Uses the cached maxSpeed; the overload below takes an explicit speed instead.
        execute(new OutgoingData(Command.MOVE_ABSOLUTE, position, maxSpeed, maxForce));
    }

    @Override
    public void absolute(float position, float speed) throws Exception {
        execute(new OutgoingData(Command.MOVE_ABSOLUTE, position, speed, maxForce));
    }

    @Override
    public void relative(float distance) throws Exception {
        // The distance is sent in the same slot as an absolute target, scaled by 1000; the
        // MOVE_RELATIVE bit is what tells them apart.
        execute(new OutgoingData(Command.MOVE_RELATIVE, distance, maxSpeed, maxForce));
    }

    @Override
    public void relative(float distance, float speed) throws Exception {
        execute(new OutgoingData(Command.MOVE_RELATIVE, distance, speed, maxForce));
    }

    @Override
    public void stop() throws Exception {
        execute(new OutgoingData(Command.STOP));
    }

    @Override
    public void fastStop() throws Exception {
        // The encoded word clears bit 24 instead of setting a bit (see toInts). execute still
        // waits for the toggle like any other command.
        execute(new OutgoingData(Command.FAST_STOP));
    }

    @Override
    public void waitForComplete(int timeoutMs) throws Exception {
        // The delay thread is used as a timer: while it is alive, time remains.
        Thread timeoutThread = Util.getDelayThread(timeoutMs);
        timeoutThread.start();
        // Waits for at least one fresh cycle first, so flags left over from before the command are
        // less likely to end the wait at once.
        waitForNextCycle();
        // Ends on success, gripped, lost, wrong workpiece, no workpiece, not feasible, or any
        // error other than the code found for ERROR_NONE, which is 0x00. Each waitForNextCycle can
        // also throw TimeoutException after 3 s without a cycle.
        while (timeoutThread.isAlive() && !getSuccess() && !getWorkpieceGripped() && !getWorkpieceLost()
                && !getWrongWorkpieceGripped() && !getNoWorkpieceDetected()
                && getError() == getErrorCodeFromName("ERROR_NONE") && !notFeasible()) {
            waitForNextCycle();
        }
        // If the delay thread has ended by now, this throws even when a completion flag arrived in
        // that same cycle.
        if (!timeoutThread.isAlive()) {
            throw new TimeoutException("Timeout waiting for gripper operation to complete");
        }
        // Stops the delay thread early once the command has finished.
        timeoutThread.interrupt();
    }

    @Override
    public boolean notFeasible() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.notFeasible);
    }

    @Override
    public boolean getReady() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.readyForOperation);
    }

    @Override
    public boolean getPositionReached() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.positionReached);
    }

    @Override
    public boolean getPreGripStarted() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.workpiecePregripStarted);
    }

    @Override
    public boolean getCommandProcessed() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.commandSuccessfullyProcessed);
    }

    @Override
    public boolean getWorkpieceGripped() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.workpieceGripped);
    }

    @Override
    public boolean getNoWorkpieceDetected() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.noWorkpieceDetected);
    }

    @Override
    public boolean getWrongWorkpieceGripped() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.wrongWorkpieceGripped);
    }

    @Override
    public boolean getWorkpieceLost() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.workpieceLost);
    }

    @Override
    public boolean getSoftwareLimitReached() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.softwareLimitReached);
    }

    @Override
    public boolean getBrakeEngaged() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.brakeEngaged);
    }


    @Override
    public boolean getBrakeAvailable() throws Exception {
        // Always throws UnsupportedOperationException.
        throw new UnsupportedOperationException();

    }

    @Override
    public boolean getCommandReceivedToggle() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.commandReceivedToggle);
    }

    /**
     * Returns 0 while the error-present bit is clear. Otherwise it returns the low 16 bits of the
     * error word from the last cycle.
     */
    public int getError() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.error);
    }

    public int getWarning() throws Exception {
        return Util.synchronize(
                incomingDataLock.readLock(), () -> incomingData.warning);
    }

    /**
     * Grip at the given position with the given grip force and speed.
     */
    public void grip(boolean isDirectionOuter, float position, float force, float speed) throws Exception {
        // grip direction: outer diameter grip sends bit 31 = 0, inner diameter grip sends bit 31 = 1
        GripDirection gripDirection = isDirectionOuter ? GripDirection.OUTER_DIAMETER : GripDirection.INNER_DIAMETER;

        // Outer grip sends GRIP_AT_POSITION with bit 31 clear, inner grip with bit 31 set.
        // Position, speed and force are scaled as in toInts.
        execute(new OutgoingData(Command.GRIP_AT_POSITION, gripDirection, position, speed, force));
    }

    /**
     * Grip with the given grip force and speed, without a target position.
     */
    public void simpleGrip(boolean isDirectionOuter, float force, float speed) throws Exception {
        // Sends GRIP with position 0.0 and no cached limits: force and speed come only from the
        // arguments.
        GripDirection gripDirection = isDirectionOuter ? GripDirection.OUTER_DIAMETER : GripDirection.INNER_DIAMETER;
        execute(new OutgoingData(Command.GRIP, gripDirection, 0.0, speed, force));
    }

    /**
     * Sets whether the brake enable bit is sent with each outgoing command.
     */
    public void setBrakingEnabled(boolean value) {
        // Not locked; the new value is picked up by the next toInts call, which means the next
        // command or jog that is written.
        this.brakingEnabled = value;
    }

    public boolean getBrakingEnabled() {
        return brakingEnabled;
    }

    /**
     * Wait for a cyclic data read to occur.  This will block while waiting.
     * @throws TimeoutException If a cyclic data read fails to occur within 3 seconds.
     */
    public void waitForNextCycle() throws TimeoutException, InterruptedException {
        // 3 s in nanoseconds.
        final long TIMEOUT_NS = 3000000000l;
        // Snapshot taken before waiting: any increment after this point counts as a new cycle.
        int startCycleCount = cycleCount;
        long timeoutTimeNs = System.nanoTime() + TIMEOUT_NS;
        // Looping rechecks the counter after every wakeup, which covers spurious wakeups and
        // notifications that came from earlier cycles.
        while (System.nanoTime() < timeoutTimeNs && cycleCount == startCycleCount) {
            synchronized(incomingData) {
                // Rounds the remaining nanoseconds up to whole milliseconds, so the result is
                // never 0 while time remains. wait(0) would block without a limit. For example,
                // 1,500,000 ns remaining gives (1,499,999 / 1,000,000) + 1 = 2 ms.
                long waitDuration = ((timeoutTimeNs - System.nanoTime() - 1) / 1000000) + 1;
                if (waitDuration > 0) {
                    // wait releases the incomingData monitor, so readCyclicData can enter it,
                    // increment the counter and call notifyAll.
                    incomingData.wait(waitDuration);
                }
            }
        }

        // Reaching this line with an unchanged count means the whole 3 s passed with no read.
        if (cycleCount == startCycleCount) {
            throw new TimeoutException("Timeout waiting for next cyclic read");
        }
    }

    /**
     * Writes a single jog image with no command bit and no toggle handshake, and returns as soon
     * as it is written. It leaves plcSyncOut unchanged.
     */
    private void executeJog(boolean positiveJog, boolean negativeJog, double maxVelocity) throws Exception {
        commandLock.lock();
        try {
            if(!isConnected()) {
                throw new BksGripperException("BksGripper execute requires a connection");
            }
            // Jog images clear any command bit, so writing one also drops a command bit that
            // execute left set.
            final OutgoingData data = new OutgoingData(positiveJog, negativeJog, maxVelocity);
            Util.synchronize(plcSyncOutLock, () -> {
                registerBank.put(RegisterMap.PLC_SYNC_OUT.getAddress(), data.toInts(false));
            });
        } finally {
            commandLock.unlock();
        }
    }

    private void execute(OutgoingData data) throws Exception {
    	// Upper limit on the extra cycles waited for the toggle, on top of the first one.
    	final int MAX_RETRIES = 10;
        commandLock.lock();
        try {
            if(!isConnected()) {
                throw new BksGripperException("BksGripper execute requires a connection");
            }
            // Read before writing, so that a toggle caused by this command cannot be mistaken for
            // the starting state.
            final boolean initialCommandReceivedToggle = getCommandReceivedToggle();

            Util.synchronize(plcSyncOutLock, () -> {
                // First writes the image with the command bit clear, then with it set, so the
                // gripper sees the bit go from 0 to 1 even when the same command is repeated.
                registerBank.put(RegisterMap.PLC_SYNC_OUT.getAddress(), data.toInts(false));
                plcSyncOut = data.toInts(true);
                registerBank.put(RegisterMap.PLC_SYNC_OUT.getAddress(), plcSyncOut);
            });
            // Wait until the gripper toggles its CommandReceivedToggle
            waitForNextCycle();
            int attempts=0;
            // Allows up to MAX_RETRIES further cycles, each bounded by the 3 s of
            // waitForNextCycle, for the gripper to flip CommandReceivedToggle. The exception is
            // thrown when the toggle has still not flipped after the last of them.
            while(attempts<MAX_RETRIES && getCommandReceivedToggle()==initialCommandReceivedToggle) {
                waitForNextCycle();
                attempts++;
            }
            // Checked once more after the loop, because the loop also ends when the attempts run
            // out.
            if(getCommandReceivedToggle()==initialCommandReceivedToggle)
            	throw new TimeoutException("Timeout executing BksGripper command");
        } finally {
            commandLock.unlock();
        }
    }

    public void registerListener(CyclicDataListener listener) {
        // The listener will be called on the update thread after every cycle from the next one on.
        listeners.add(listener);
    }

    public void unregisterListener(CyclicDataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the polling thread between reads, so a slow onUpdate delays the next cycle.
     */
    public interface CyclicDataListener extends EventListener {
        /**
         * Called every cycle after the cyclic data has been updated.  After repeated failed reads
         * an exception is provided instead.
         */
        void onUpdate(BksGripper gripper, Exception error);
    }

    /**
     * Polling loop started by connect and stopped by the interrupt in disconnect.
     */
    private class UpdateThread extends Thread {
        /**
         * Number of consecutive failed reads before listeners get the exception.
         */
        private static final int MAX_ATTEMPTS = 8;

        /**
         * Calls each listener in registration order. An exception thrown by a listener escapes run
         * and ends the thread.
         */
        private void fireEvent(Exception error) {
            for(CyclicDataListener listener : listeners) {
                listener.onUpdate(BksGripper.this, error);
            }
        }

        @Override
        public void run() {
            int attempts = 0;
            // The loop exits once the interrupt flag is set, either by disconnect or by the
            // re-interrupt after sleep.
            while(!isInterrupted()) {
                // Attempt to read the latest values and update incomingData
                try {
                    BksGripper.this.readCyclicData();
                    fireEvent(null);
                    // Any successful read resets the failure count.
                    attempts = 0;
                } catch (Exception e) {
                    attempts++;
                    // Reports only every eighth consecutive failure, which at a 150 ms sleep is
                    // roughly every 1.2 s plus read time. It stays silent while shutting down, and
                    // the count restarts after each report.
                    if (attempts >= MAX_ATTEMPTS && !this.isInterrupted()) {
                        fireEvent(e);
                        attempts = 0;
                    }
                }

                // Wait before the next read
                try {
                    // Sleep between reads; the cycle period is this delay plus the time the read
                    // takes.
                    Thread.sleep(WAIT_TIME_CYCLIC_DATA);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the flag, so it is set again to make
                    // the while condition end the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    } // UpdateThread

    @Override
    public String getSerialNumberText() throws Exception {
        // 8 registers become 16 characters, high byte first. For example, 0x4142 gives 'A' then
        // 'B'. Zero bytes are kept in the string.
        short[] shorts = registerBank.getShorts(RegisterMap.SERIAL_NUMBER_TEXT.getAddress(), 8);
        char[] chars = new char[shorts.length * 2];
        for(int i = 0; i < shorts.length; i++) {
            // & 0xFF after the shift discards sign extension for negative shorts.
            chars[2*i+1] = (char) (shorts[i] &     0xFF);
            chars[2*i] =   (char) (shorts[i] >> 8 & 0xFF);
        }
        return String.copyValueOf(chars);
    }

    @Override
    public long getSerialNumberEncoded() throws Exception {
        // The swapped int is widened to long, so a value with its top bit set stays negative.
        return Util.swapEndian(registerBank.getInt(RegisterMap.SERIAL_NUMBER_ENCODED.getAddress()));
    }

    @Override
    public String getSoftwareVersionText() throws Exception {
        // 11 registers become 22 characters, decoded the same way as the serial number text.
        short[] shorts = registerBank.getShorts(RegisterMap.SOFTWARE_VERSION_TEXT.getAddress(), 11);
        char[] chars = new char[shorts.length * 2];
        for(int i = 0; i < shorts.length; i++) {
            chars[2*i+1] = (char) (shorts[i] &     0xFF);
            chars[2*i] =   (char) (shorts[i] >> 8 & 0xFF);
        }
        return String.copyValueOf(chars);
    }

    @Override
    public int getSoftwareVersionInt() throws Exception {
        // Always returns 0.
        return 0;
    }

    @Override
    public float getMaxPositionRange() throws Exception {
        // Float registers are read as an int, byte-swapped, and then reinterpreted as IEEE 754
        // float bits; the other float getters follow the same pattern.
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MAX_POSITION_RANGE.getAddress())));
    }

    @Override
    public float getMinVelocity() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MIN_VELOCITY.getAddress())));
    }

    /**
     * For the four listed module types this returns 80 without reading MAX_VELOCITY. getModuleType
     * reads its register on each of up to four calls.
     */
    @Override
    public float getMaxVelocity() throws Exception {
        // EGU 50 variants use a fixed maximum velocity instead of the register value
        if (getModuleType().equals(ModuleType.EGU_50_N_B)
                || getModuleType().equals(ModuleType.EGU_50_M_B)
                || getModuleType().equals(ModuleType.EGU_50_N_SD)
                || getModuleType().equals(ModuleType.EGU_50_M_SD))
            return 80f;
        else
            return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MAX_VELOCITY.getAddress())));
    }

    @Override
    public float getMaxGripVelocity() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MAX_GRIP_VELOCITY.getAddress())));
    }

    @Override
    public float getMinGripForce() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MIN_GRIP_FORCE.getAddress())));
    }

    @Override
    public float getMaxGripForce() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MAX_GRIP_FORCE.getAddress())));
    }

    @Override
    public float getMaxAllowGripForce() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MAX_ALLOW_FORCE.getAddress())));
    }

    @Override
    public float getZeroPositionOffset() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.ZERO_POSITION_OFFSET.getAddress())));
    }

    @Override
    public void setZeroPositionOffset(float value) throws Exception {
        // Reverse of the getters: the float's bits are byte-swapped and written as one int.
        registerBank.put(RegisterMap.ZERO_POSITION_OFFSET.getAddress(), Util.swapEndian(Float.floatToIntBits(value)));
    }

    @Override
    public int getGripPreHoldTime() throws Exception {
        // & 0xFFFF turns the swapped short into 0 to 65535. For example, 0xFFFF gives 65535 rather
        // than -1.
        return Util.swapEndian(registerBank.getShort(RegisterMap.GRIP_PREHOLD_TIME.getAddress())) & 0xFFFF;
    }

    @Override
    public void setGripPreHoldTime(int value) throws Exception {
        // The cast keeps only the low 16 bits. For example, 70000 is written as 4464.
        registerBank.put(RegisterMap.GRIP_PREHOLD_TIME.getAddress(), Util.swapEndian((short)value));
    }


    @Override
    public float getWorkpieceLostDistance() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.WORKPIECE_LOST_DISTANCE.getAddress())));
    }

    @Override
    public void setWorkpieceLostDistance(float value) throws Exception {
        registerBank.put(RegisterMap.WORKPIECE_LOST_DISTANCE.getAddress(), Util.swapEndian(Float.floatToIntBits(value)));
    }

    @Override
    public float getWorkpieceReleaseDelta() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.WORKPIECE_RELEASE_DELTA.getAddress())));
    }

    @Override
    public void setWorkpieceReleaseDelta(float value) throws Exception {
        registerBank.put(RegisterMap.WORKPIECE_RELEASE_DELTA.getAddress(), Util.swapEndian(Float.floatToIntBits(value)));
    }

    @Override
    public float getGripPositionMargin() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.GRIPPER_POSITION_MARGIN.getAddress())));
    }

    @Override
    public void setGripPositionMargin(float value) throws Exception {
        registerBank.put(RegisterMap.GRIPPER_POSITION_MARGIN.getAddress(), Util.swapEndian(Float.floatToIntBits(value)));
    }

    @Override
    public float getGripPrePositionDelta() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.GRIP_PREPOSITION_DELTA.getAddress())));
    }

    @Override
    public void setGripPrePositionDelta(float value) throws Exception {
        registerBank.put(RegisterMap.GRIP_PREPOSITION_DELTA.getAddress(), Util.swapEndian(Float.floatToIntBits(value)));
    }

    @Override
    public float getMinPosition() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MIN_POSITION.getAddress())));
    }

    @Override
    public void setMinPosition(float value) throws Exception {
        registerBank.put(RegisterMap.MIN_POSITION.getAddress(), Util.swapEndian(Float.floatToIntBits(value)));
    }

    @Override
    public float getMaxPosition() throws Exception {
        return Float.intBitsToFloat(Util.swapEndian(registerBank.getInt(RegisterMap.MAX_POSITION.getAddress())));
    }

    @Override
    public void setMaxPosition(float value) throws Exception {
        registerBank.put(RegisterMap.MAX_POSITION.getAddress(), Util.swapEndian(Float.floatToIntBits(value)));
    }

    @Override
    public ModuleType getModuleType() throws Exception {
        // One short is read, byte-swapped and mapped by ModuleType.getModuleType.
        return ModuleType.getModuleType(Util.swapEndian(registerBank.getShort(RegisterMap.MODULE_TYPE.getAddress())));
    }

    /**
     * Inner class, so each instance is tied to a BksGripper; execute and executeJog throw it when
     * not connected.
     */
    public class BksGripperException extends Exception {
        public BksGripperException(String message) {
            super(message);
        }
    } // BksGripperException

    /**
     * Looks the code up in the same map as getWarningCode and falls back to a fixed text for
     * unknown codes.
     */
    public String getErrorCode(int code) {
        String currentError = errorsAndWarnings.get(code);
        if (currentError != null) {
            return currentError;
        } else {
            return "Error Code Unknown";
        }
    }

    /**
     * Returns the key of the first description that contains name, in the map's iteration order,
     * or -1 if none does.
     */
    public int getErrorCodeFromName(String name) {
        int code = -1;
        Iterator<Map.Entry<Integer, String>> it = errorsAndWarnings.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Integer, String> pair = it.next();
            // This is a substring match: a fragment that appears in several descriptions returns
            // whichever matching entry is iterated first.
            if (pair.getValue().contains(name))
                return pair.getKey();}
        return code;
    }

    /**
     * Uses the same map as getErrorCode, so a given code gives the same text through either
     * method; only the fallback text differs.
     */
    public String getWarningCode(int code) {
        String currentWarning = errorsAndWarnings.get(code);
        if (currentWarning != null) {
            return currentWarning;
        } else {
            return "Warning Code Unknown";
        }
    }

}
