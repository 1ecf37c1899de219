/* Stand-in for a gripper device: one simulated Modbus RTU gripper, its registers and its motion. */
package stubs.gripper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Registers are a memory image: most values sit in them little-endian, the control and status words
 * big-endian. Commands act on edges of the control word (jog on its level); motion runs in tick().
 */
public class SimulatedGripper {

	static final int PLC_SYNC_IN = 0x003F;
	static final int PLC_SYNC_OUT = 0x0047;
	static final int GRIP_PREHOLD_TIME = 0x037F;
	static final int MODULE_TYPE = 0x04FF;
	static final int WORKPIECE_LOST_DISTANCE = 0x0527;
	static final int WORKPIECE_RELEASE_DELTA = 0x053F;
	static final int GRIPPER_POSITION_MARGIN = 0x057F;
	static final int MAX_POSITION_RANGE = 0x0587;
	static final int GRIP_PREPOSITION_DELTA = 0x05A7;
	static final int MIN_POSITION = 0x05FF;
	static final int MAX_POSITION = 0x0607;
	static final int ZERO_POSITION_OFFSET = 0x060F;
	static final int MIN_VELOCITY = 0x0627;
	static final int MAX_VELOCITY = 0x062F;
	static final int MAX_GRIP_VELOCITY = 0x064F;
	static final int MIN_GRIP_FORCE = 0x0657;
	static final int MAX_GRIP_FORCE = 0x065F;
	static final int MAX_ALLOW_FORCE = 0x06A7;
	static final int SERIAL_NUMBER_TEXT = 0x0FFF;
	static final int SERIAL_NUMBER_ENCODED = 0x101F;
	static final int SOFTWARE_VERSION_TEXT = 0x1117;
	static final int SLAVE_ID = 0x11A7;

	// status word bits (PLC_SYNC_IN int 0)
	static final int ERROR = 31, WARNING = 30, TOGGLE = 29, SUCCESS = 28, NOT_FEASIBLE = 27, READY = 24,
			PRE_GRIP = 22, POSITION_REACHED = 21, GRIPPED = 20, NO_WORKPIECE = 19, REFERENCED = 18, SW_LIMIT = 17,
			WRONG_WORKPIECE = 9, LOST = 8, BRAKE = 7;
	// control word bits (PLC_SYNC_OUT int 0)
	static final int INNER = 31, ACKNOWLEDGE = 26, STOP = 25, FAST_STOP = 24, MOVE_RELATIVE = 22, MOVE_ABSOLUTE = 21,
			GRIP = 20, RELEASE = 19, REFERENCE = 18, JOG_PLUS = 17, JOG_MINUS = 16, GRIP_AT_POSITION = 8,
			BRAKE_ENABLE = 7, BRAKE_TEST = 6;
	private static final int RESULT_BITS = 1 << SUCCESS | 1 << NOT_FEASIBLE | 1 << PRE_GRIP | 1 << POSITION_REACHED
			| 1 << GRIPPED | 1 << NO_WORKPIECE | 1 << SW_LIMIT | 1 << WRONG_WORKPIECE | 1 << LOST;

	static final int ERROR_FAST_STOP = 0xD9;
	static final int WARNING_POSITION_OUT_OF_RANGE = 0x1094;
	static final int WARNING_ERROR_PENDING = 0x2094;
	static final int WARNING_NO_BRAKE = 0x0B94;

	private enum Motion { NONE, MOVE, GRIP, JOG }

	private final byte[] memory = new byte[0x20000];
	private final boolean hasBrake;
	private int unitId;
	private int status = 1 << READY | 1 << REFERENCED;
	private int errorCode;
	private int warningCode;
	private int control = 1 << FAST_STOP;
	private float position;
	private float target;
	private float speed;
	private float workpiece;
	private Float expectedPosition;
	private float force;
	private Motion motion = Motion.NONE;

	/**
	 * A gripper of the given ModuleType number whose jaws travel from 0 to stroke mm, with a
	 * workpiece at workpiece mm.
	 */
	public SimulatedGripper(int unitId, int moduleType, float stroke, float workpiece, int serialNumber) {
		this.unitId = unitId;
		this.workpiece = workpiece;
		boolean egk = moduleType >= 14 && moduleType <= 19;
		hasBrake = (moduleType >= 10 && moduleType <= 13) || (moduleType >= 17 && moduleType <= 19)
				|| (moduleType >= 24 && moduleType <= 27) || (moduleType >= 31 && moduleType <= 33) || (moduleType >= 37 && moduleType <= 39);
		putShort(MODULE_TYPE, moduleType);
		putShort(GRIP_PREHOLD_TIME, 1000);
		putFloat(WORKPIECE_LOST_DISTANCE, 1.0f);
		putFloat(WORKPIECE_RELEASE_DELTA, 5.0f);
		putFloat(GRIPPER_POSITION_MARGIN, 2.0f);
		putFloat(GRIP_PREPOSITION_DELTA, 5.0f);
		putFloat(MAX_POSITION_RANGE, stroke);
		putFloat(MIN_POSITION, 0f);
		putFloat(MAX_POSITION, stroke);
		putFloat(ZERO_POSITION_OFFSET, 0f);
		putFloat(MIN_VELOCITY, 1.0f);
		putFloat(MAX_VELOCITY, 100.0f);
		putFloat(MAX_GRIP_VELOCITY, 50.0f);
		putFloat(MIN_GRIP_FORCE, egk ? 25f : 50f);
		putFloat(MAX_GRIP_FORCE, egk ? 100f : 150f);
		putFloat(MAX_ALLOW_FORCE, egk ? 100f : 300f);
		putText(SERIAL_NUMBER_TEXT, String.format("%016d", serialNumber));
		ByteBuffer.wrap(memory, SERIAL_NUMBER_ENCODED * 2, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(serialNumber);
		putText(SOFTWARE_VERSION_TEXT, String.format("%-22s", "5.2.0.81896"));
		position = stroke;
		writeStatus();
	}

	public synchronized int getUnitId() {
		return unitId;
	}

	public synchronized void setUnitId(int unitId) {
		this.unitId = unitId;
	}

	public synchronized float getPosition() {
		return position;
	}

	/** The force of the last command, as sent by the caller. */
	public synchronized float getForce() {
		return force;
	}

	/** Sets the status word's error bit and code, as the device does on a fault. */
	public synchronized void raiseError(int code) {
		motion = Motion.NONE;
		errorCode = code;
		status = status & ~(1 << READY) | 1 << ERROR;
		writeStatus();
	}

	private void putShort(int address, int value) {
		ByteBuffer.wrap(memory, address * 2, 2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value);
	}

	private void putFloat(int address, float value) {
		ByteBuffer.wrap(memory, address * 2, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value);
	}

	private float getFloat(int address) {
		return ByteBuffer.wrap(memory, address * 2, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
	}

	private void putText(int address, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(bytes, 0, memory, address * 2, bytes.length);
	}

	private int controlInt(int index) {
		return ByteBuffer.wrap(memory, (PLC_SYNC_OUT + 2 * index) * 2, 4).getInt();
	}

	private void writeStatus() {
		ByteBuffer in = ByteBuffer.wrap(memory, PLC_SYNC_IN * 2, 16);
		in.putInt(status | (errorCode != 0 ? 1 << ERROR : 0) | (warningCode != 0 ? 1 << WARNING : 0));
		in.order(ByteOrder.LITTLE_ENDIAN).putInt(Math.round(position * 1000));
		in.putInt(0);
		in.putInt(warningCode << 16 | errorCode);
	}

	/** FC03: the registers' bytes as they go on the wire. */
	public synchronized byte[] read(int address, int quantity) {
		byte[] data = new byte[quantity * 2];
		System.arraycopy(memory, address * 2, data, 0, data.length);
		return data;
	}

	/** FC16: stores the bytes; a write to the control word may start a command. */
	public synchronized void write(int address, byte[] data) {
		System.arraycopy(data, 0, memory, address * 2, data.length);
		if (address == SLAVE_ID) {
			unitId = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
		}
		if (address <= PLC_SYNC_OUT && address + data.length / 2 > PLC_SYNC_OUT) {
			onControl(controlInt(0));
		}
	}

	private static boolean bit(int word, int bit) {
		return (word & 1 << bit) != 0;
	}

	private void onControl(int word) {
		int rising = word & ~control;
		boolean fastStop = bit(control, FAST_STOP) && !bit(word, FAST_STOP);
		control = word;
		float commandedPosition = Integer.reverseBytes(controlInt(1)) / 1000f;
		float commandedSpeed = Integer.reverseBytes(controlInt(2)) / 1000f;
		if (rising != 0) {
			force = Integer.reverseBytes(controlInt(3)) / 100f;
		}
		int commands = rising & (1 << ACKNOWLEDGE | 1 << STOP | 1 << MOVE_RELATIVE | 1 << MOVE_ABSOLUTE | 1 << GRIP
				| 1 << RELEASE | 1 << REFERENCE | 1 << GRIP_AT_POSITION | 1 << BRAKE_TEST);
		if (fastStop || commands != 0) {
			status = (status ^ 1 << TOGGLE) & ~RESULT_BITS & ~(1 << BRAKE);
			warningCode = 0;
			if (fastStop) {
				motion = Motion.NONE;
				errorCode = ERROR_FAST_STOP;
				status &= ~(1 << READY);
			} else if (bit(commands, ACKNOWLEDGE)) {
				errorCode = 0;
				status |= 1 << READY | 1 << SUCCESS;
			} else if (errorCode != 0) {
				notFeasible(WARNING_ERROR_PENDING);
			} else if (bit(commands, STOP)) {
				finish(SUCCESS);
			} else if (bit(commands, REFERENCE)) {
				status |= 1 << REFERENCED;
				finish(SUCCESS);
			} else if (bit(commands, BRAKE_TEST)) {
				if (hasBrake) {
					finish(SUCCESS);
				} else {
					notFeasible(WARNING_NO_BRAKE);
				}
			} else if (bit(commands, MOVE_ABSOLUTE) || bit(commands, MOVE_RELATIVE)) {
				float goal = bit(commands, MOVE_ABSOLUTE) ? commandedPosition : position + commandedPosition;
				if (goal < getFloat(MIN_POSITION) || goal > getFloat(MAX_POSITION)) {
					notFeasible(WARNING_POSITION_OUT_OF_RANGE);
				} else {
					start(Motion.MOVE, goal, commandedSpeed);
				}
			} else if (bit(commands, GRIP) || bit(commands, GRIP_AT_POSITION)) {
				expectedPosition = bit(commands, GRIP_AT_POSITION) ? commandedPosition : null;
				float gripSpeed = bit(commands, GRIP) && commandedSpeed == 0 ? getFloat(MAX_GRIP_VELOCITY) : commandedSpeed;
				start(Motion.GRIP, bit(word, INNER) ? getFloat(MAX_POSITION) : getFloat(MIN_POSITION), gripSpeed);
			} else if (bit(commands, RELEASE)) {
				float delta = getFloat(WORKPIECE_RELEASE_DELTA);
				float goal = bit(word, INNER) ? position - delta : position + delta;
				start(Motion.MOVE, Math.max(getFloat(MIN_POSITION), Math.min(getFloat(MAX_POSITION), goal)), commandedSpeed);
			}
		}
		if (errorCode == 0 && motion != Motion.MOVE && motion != Motion.GRIP) {
			boolean plus = bit(word, JOG_PLUS);
			boolean minus = bit(word, JOG_MINUS);
			if (plus != minus) {
				status &= ~(1 << SW_LIMIT | 1 << BRAKE);
				start(Motion.JOG, plus ? getFloat(MAX_POSITION) : getFloat(MIN_POSITION), commandedSpeed);
			} else if (motion == Motion.JOG) {
				motion = Motion.NONE;
			}
		}
		writeStatus();
	}

	private void start(Motion kind, float goal, float goalSpeed) {
		motion = kind;
		target = goal;
		speed = goalSpeed;
	}

	private void notFeasible(int warning) {
		warningCode = warning;
		status |= 1 << NOT_FEASIBLE;
	}

	private void finish(int resultBit) {
		motion = Motion.NONE;
		status |= 1 << resultBit;
		if (bit(control, BRAKE_ENABLE) && hasBrake) {
			status |= 1 << BRAKE;
		}
	}

	/** Moves the jaws on by the time passed. */
	public synchronized void tick(float seconds) {
		if (motion == Motion.NONE) {
			return;
		}
		float step = speed * seconds;
		float before = position;
		position = target > position ? Math.min(target, position + step) : Math.max(target, position - step);
		if (motion == Motion.GRIP) {
			if (expectedPosition != null && Math.abs(position - expectedPosition) <= getFloat(GRIP_PREPOSITION_DELTA)) {
				status |= 1 << PRE_GRIP;
			}
			if ((before - workpiece) * (position - workpiece) <= 0 && before != workpiece) {
				position = workpiece;
				boolean wrong = expectedPosition != null && Math.abs(workpiece - expectedPosition) > getFloat(GRIPPER_POSITION_MARGIN);
				finish(wrong ? WRONG_WORKPIECE : GRIPPED);
			} else if (position == target) {
				finish(NO_WORKPIECE);
			}
		} else if (position == target) {
			finish(motion == Motion.JOG ? SW_LIMIT : POSITION_REACHED);
			if (bit(status, POSITION_REACHED)) {
				status |= 1 << SUCCESS;
			}
		}
		writeStatus();
	}
}
