package com.norlemex.egk.communication;

import com.norlemex.egk.common.Util;

/**
 * Typed view over 16-bit registers. Multi-register values are big-endian, most significant
 * register first.
 */
public abstract class RegisterBank {

	/**
	 * Get one or more registers as shorts.
	 * @param address Starting address of the register bank (0 indexed)
	 * @param length of array of shorts (in units of 2 bytes)
	 * @return Array of shorts from the register bank starting at the given address.
	 * @throws Exception
	 */
	public abstract short[] getShorts(int address, int length) throws Exception;
	
	/**
	 * Get one or more registers as integers.
	 * @param address Starting address of the register bank (0 indexed)
	 * @param length of array of integers (in units of 4 bytes)
	 * @return Array of integers with as many elements as the given length.
	 * @throws Exception
	 */
	public abstract int[] getInts(int address, int length) throws Exception;
	
	/**
	 * Get a single register as a short.
	 * @param address Starting address of the register bank (0 indexed)
	 * @return The short at the given address.
	 * @throws Exception
	 */
	public short getShort(int address) throws Exception {
		// Both getShort and getInt throw if the subclass returns fewer elements than requested.
		return getShorts(address, 1)[0];
	}
	
	/**
	 * Get a single integer starting at the given address.
	 * @param address Starting address of the register bank (0 indexed)
	 * @return The integer starting from the given address.
	 * @throws Exception
	 */
	public int getInt(int address) throws Exception {
		return getInts(address, 1)[0];
	}
	
	/**
	 * Get a single long starting at the given address.
	 * @param address 16 bit register address (0 indexed)
	 * @return The long starting from the given address.
	 * @throws Exception
	 */
	public long getLong(int address) throws Exception {
		// A long spans two ints, which is 4 registers, high int first.
		int[] ints = getInts(address, 2);
		// Unsigned widening keeps the sign of the low int from smearing into the high 32 bits. For
		// example, ints {1, -1} give 0x00000001FFFFFFFF.
		return Util.uCastLong(ints[0]) << 32 | Util.uCastLong(ints[1]);
	}
	
	/**
	 * Get a single float starting at the given address.
	 * @param address 16 bit register address (0 indexed)
	 * @return A float starting from the given address.
	 * @throws Exception
	 */
	public float getFloat(int address) throws Exception {
		// Reinterprets the raw bits rather than converting the value, so the device must store
		// IEEE 754 single-precision values.
		return Float.intBitsToFloat(getInt(address));
	}

	/**
	 * Get a single double starting at the given address.
	 * @param address 16 bit register address (0 indexed)
	 * @return A double starting from the given address.
	 * @throws Exception
	 */
	public double getDouble(int address) throws Exception {
		return Double.longBitsToDouble(getLong(address));
	}
	/**
	 * Get multiple long integers starting at the given address.
	 * @param address 16 bit register address (0 indexed)
	 * @param length of array of longs (in units of 8 bytes)
	 * @return An array of longs starting from the given address.
	 * @throws Exception
	 */
	public long[] getLongs(int address, int length) throws Exception {
		long[] result = new long[length];
		// Reads 2*length ints, which is 4*length registers. Shifting the length overflows for very
		// large values.
		int[] ints = getInts(address, length << 1);
		for (int i = 0; i < result.length; i++) {
			result[i] = Util.uCastLong(ints[i << 1]) << 32 | Util.uCastLong(ints[(i << 1) + 1]);
		}
		return result;
	}

	/**
	 * Get multiple floats starting at the given address.
	 * @param address 16 bit register addres (0 indexed)
	 * @param length of array of floats (in units of 4 bytes)
	 * @return An array of floats starting from the given address.
	 * @throws Exception
	 */
	public float[] getFloats(int address, int length) throws Exception {
		float[] result = new float[length];
		int[] ints = getInts(address, length);
		for (int i = 0; i < length; i++) {
			result[i] = Float.intBitsToFloat(ints[i]);
		}
		return result;
	}

	/**
	 * Get multiple doubles starting at the given address.
	 * @param address 16 bit register addres (0 indexed)
	 * @param length of array of double (in units of 8 bytes)
	 * @return An array of double starting from the given address.
	 * @throws Exception
	 */
	public double[] getDoubles(int address, int length) throws Exception {
		double[] result = new double[length];
		long[] longs = getLongs(address, length);
		for (int i = 0; i < length; i++) {
			result[i] = Double.longBitsToDouble(longs[i]);
		}
		return result;
	}
	
	/**
	 * Write a short starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param value
	 * @throws Exception
	 */
	public void put(int address, short value) throws Exception {
		this.put(address, new short[]{value});
	}
	
	/**
	 * Write an integer starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param value
	 * @throws Exception
	 */
	public void put(int address, int value) throws Exception {
		this.put(address, new int[]{value});
	}
	
	/**
	 * Write a long starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param value
	 * @throws Exception
	 */
	public void put(int address, long value) throws Exception {
		// The arithmetic shift is fine here because the cast keeps only the low 32 bits of each
		// half.
		this.put(address, new int[] { (int) (value >> 32), (int) value });
	}
	
	/**
	 * Write a set of shorts starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param values
	 * @throws Exception
	 */
	public abstract void put(int address, short[] values) throws Exception;
	

	/**
	 * Write an float starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param value
	 * @throws Exception
	 */
	public void put(int address, float value) throws Exception {
		// The bit pattern is written across 2 registers.
		this.put(address, Float.floatToIntBits(value));
	}

	/**
	 * Write an double starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param value
	 * @throws Exception
	 */
	public void put(int address, double value) throws Exception {
		// Written as a long across 4 registers, high word first.
		this.put(address, Double.doubleToLongBits(value));
	}

	/**
	 * Write a set of integers starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param values
	 * @throws Exception
	 */
	public abstract void put(int address, int[] values) throws Exception;

	/**
	 * Write a set of longs starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param values
	 * @throws Exception
	 */
	public void put(int address, long[] values) throws Exception {
		int[] ints = new int[values.length << 1];
		for (int i = 0; i < values.length; i++) {
			ints[i << 1] = (int) (values[i] >> 32);
			ints[(i << 1) + 1] = (int) values[i];
		}
		this.put(address, ints);
	}

	/**
	 * Write a set of floats starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param values
	 * @throws Exception
	 */
	public void put(int address, float[] values) throws Exception {
		int[] ints = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			ints[i] = Float.floatToIntBits(values[i]);
		}
		this.put(address, ints);
	}

	/**
	 * Write a set of double starting at the given 16 bit register address.
	 * @param address 16 bit register address
	 * @param values
	 * @throws Exception
	 */
	public void put(int address, double[] values) throws Exception {
		long[] longs = new long[values.length];
		for (int i = 0; i < values.length; i++) {
			longs[i] = Double.doubleToLongBits(values[i]);
		}
		this.put(address, longs);
	}

	

	
}
