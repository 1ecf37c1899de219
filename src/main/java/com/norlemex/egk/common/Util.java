/*
 * Small static helpers: functional interfaces whose methods may throw checked exceptions,
 * lock-guarded execution, unsigned widening of signed integers, byte-order swapping and unstarted
 * delay threads.
 */
package com.norlemex.egk.common;

import java.util.concurrent.locks.Lock;

public final class Util {
    private Util() { }
    
    @FunctionalInterface
    public interface CheckedFunction<T, R> {
        R apply(T t) throws Exception;
    }

    @FunctionalInterface
    public interface CheckedBiFunction<T, U, R> {
        R apply(T t, U u) throws Exception;
    }

    public interface ThingToDo {
        public void run() throws Exception;
    }

    public interface ThingToGet<T> {
        public T get() throws Exception;
    }

    /**
     * A ThingToGet written as an anonymous class: get() hands on to operate().
     */
    public interface Operable<T> extends ThingToGet<T> {
        public T operate() throws Exception;

        public default T get() throws Exception {
            return operate();
        }
    }

    /**
     * The lock is released in finally, so it is freed even when the action throws; the exception
     * still reaches the caller.
     */
    public static <T> T synchronize(Lock l, ThingToGet<T> toGet) throws Exception {
        try {
            l.lock();
            return toGet.get();
        } finally {
            l.unlock();
        }
    }
    
    public static void synchronize(Lock l, ThingToDo toDo) throws Exception {
        try {
            l.lock();
            toDo.run();
        } finally {
            l.unlock();
        }
    }

    /**
     * Masks off sign extension, e.g. (byte)-1 becomes 255.
     */
    public static int uCastInt(byte uByte) {
		return (uByte) & 0xFF;
	}
	
	public static int uCastInt(short uShort) {
		return (uShort) & 0xFFFF;
	}
	
	public static long uCastLong(int uInt) {
		return (uInt) & 0xFFFFFFFFL;
	}

	/**
	 * Reverses byte order, e.g. 0x12345678 becomes 0x78563412.
	 */
	public static int swapEndian(int num) {
		return (num & 0b11111111000000000000000000000000) >>> (24 - 0) |
				(num & 0b00000000111111110000000000000000) >>> (16 - 8) |
				(num & 0b00000000000000001111111100000000) << (16 - 8) |
				(num & 0b00000000000000000000000011111111) << (24 - 0);
	}
	
	public static short swapEndian(short num) {
		return (short) ((num & 0b1111111100000000) >>> (8 - 0) |
				(num & 0b0000000011111111) << (8 - 0));
	}

    /**
     * The thread is returned unstarted; the caller must call start. An interrupt during the sleep
     * skips the runnable and restores the interrupt flag.
     */
    public static Thread getDelayThread(Runnable runnable, int delayMs) {
        return new Thread(() -> {
            try {
                Thread.sleep(delayMs);
                runnable.run();
            } catch (InterruptedException err) {
                Thread.currentThread().interrupt();
            }
        });
    }
    
    public static Thread getDelayThread(int delayMs) {
        return Util.getDelayThread(() -> {}, delayMs);
    }
}
