/*
 * Declares what a gripper driver must offer: motion and brake commands that return nothing and
 * throw on failure, and status queries that each read one flag or the actual position. Two enums
 * map grip direction and force steps to integer codes and back. A map shared by every
 * implementation holds error and warning texts keyed by code.
 */
package com.norlemex.egk.communication;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines an API for a Gripper
 */
public interface ServoGripper {
    /**
     * Each constant carries an integer code, and fromInt turns a code back into its constant.
     */
    enum GripDirection {
        OUTER_DIAMETER(0),      // Deutsch: AD
        INNER_DIAMETER(1);      // Deutsch: ID
        private int value;
        GripDirection(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all constants in order and returns null, not an exception, for a code that matches
         * none, such as 2, so callers must check for null.
         */
        public static GripDirection fromInt(int i) {
            for(GripDirection p : GripDirection.values()) {
                if (p.getValue() == i) {
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * Force in quarter steps, coded 0 to 3, where 0 means full force.
     */
    enum Force {
        PERCENT_100(0),
        PERCENT_75(1),
        PERCENT_50(2),
        PERCENT_25(3);
        private int value;
        Force(int val) {
            this.value = val;
        }
        public int getValue() {
            return value;
        }
        /**
         * Derives the fraction from the code: PERCENT_50 has code 2, giving 1.0 - 0.25*2 = 0.5,
         * and PERCENT_25 gives 0.25.
         */
        public float getFloat(){
            return  1.0f - 0.25f*getValue();
        }
        /**
         * Returns null for any code outside 0 to 3.
         */
        public static Force fromInt(int i) {
            for(Force p : Force.values()) {
                if (p.getValue() == i) {
                    return p;
                }
            }
            return null;
        }
    }

    /**
     * As an interface field it is implicitly public, static and final, so every implementation
     * shares this one map. The reference can't be replaced, but entries can be added.
     */
    Map<Integer, String> errorsAndWarnings = new HashMap<>();
    void createErrorWarningHashMap() throws Exception;

    //Commands:
    void acknowledge() throws Exception;
    void brakeTest() throws Exception;
    void reference() throws Exception;
    void release() throws Exception;
    void absolute(float position) throws Exception;
    void absolute(float position, float speed) throws Exception;
    void relative(float distance) throws Exception;
    void relative(float distance, float speed) throws Exception;
    void stop() throws Exception;
    void fastStop() throws Exception;
    void jogPositive(boolean setJogPositive, double targetVelocity) throws Exception;
    void jogNegative(boolean setJogNegative, double targetVelocity) throws Exception;

    //Informations:
    boolean getEndStop() throws Exception;
    boolean getSuccess() throws Exception;
    boolean getReferenced() throws Exception;
    boolean getReady() throws Exception;
    boolean notFeasible() throws Exception;
    boolean getPositionReached() throws Exception;
    boolean getPreGripStarted() throws Exception;
    boolean getCommandProcessed() throws Exception;
    boolean getWorkpieceGripped() throws Exception;
    boolean getNoWorkpieceDetected() throws Exception;
    boolean getWrongWorkpieceGripped() throws Exception;
    boolean getWorkpieceLost() throws Exception;
    boolean getSoftwareLimitReached() throws Exception;
    boolean getBrakeEngaged() throws Exception;
    boolean getBrakeAvailable() throws Exception;
    boolean getCommandReceivedToggle() throws Exception;
    float getActualPosition() throws Exception;

    /**
     * Blocks until the last command has completed, or throws after timeoutMs milliseconds.
     */
    void waitForComplete(int timeoutMs) throws Exception;

}
