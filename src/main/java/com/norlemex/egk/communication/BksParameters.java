package com.norlemex.egk.communication;

/**
 * Reads and writes gripper settings. Every call may throw, since each value may be fetched from or
 * written to the device.
 */
public interface BksParameters {

    // SOFTWARE, HARDWARE, SERIAL NUMBER and STATES
    String getSerialNumberText() throws Exception;

    /**
     * Returns a long, so an unsigned 32 bit serial number can be held without turning negative.
     */
    long getSerialNumberEncoded() throws Exception;

    String getSoftwareVersionText() throws Exception;

    /**
     * The version as an integer, for comparisons, next to the text form above.
     */
    int getSoftwareVersionInt() throws Exception;

    // ADJUSTMENTS
    float getMaxPositionRange() throws Exception;

    float getMinVelocity() throws Exception;

    float getMaxVelocity() throws Exception;

    float getMaxGripVelocity() throws Exception;

    float getMinGripForce() throws Exception;

    float getMaxGripForce() throws Exception;

    /** Max grip force in Percent. */
    float getMaxAllowGripForce() throws Exception;

    /**
     * The unit is not stated here. BksParameterRange lists millimetres with a range of -10000 to
     * 10000.
     */
    float getZeroPositionOffset() throws Exception;

    /**
     * Valid values for each gripper type are listed in BksParameterRange under zero_pos_ofs.
     */
    void setZeroPositionOffset(float zeroPositionOffset) throws Exception;

    /** Prehold Time in milliseconds. */
    int getGripPreHoldTime() throws Exception;

    /** Prehold Time in milliseconds. */
    void setGripPreHoldTime(int milliseconds) throws Exception;

    /** Workpiece Lost Distance in millimeter. */
    float getWorkpieceLostDistance() throws Exception;

    /** Workpiece Lost Distance in millimeter. */
    void setWorkpieceLostDistance(float distanceMillimeter) throws Exception;

    /** Release delta in percent. */
    float getWorkpieceReleaseDelta() throws Exception;

    /** Release delta in percent. */
    void setWorkpieceReleaseDelta(float deltaPercent) throws Exception;

    /** Grip margin in percent. */
    float getGripPositionMargin() throws Exception;

    /** Grip margin in percent. */
    void setGripPositionMargin(float gripPositionMargin) throws Exception;

     /** Grip positioning distance in millimeter. */ 
    float getGripPrePositionDelta() throws Exception;

    /** Grip positioning distance in millimeter. */
    void setGripPrePositionDelta(float gripPrePositionDelta) throws Exception;

    /** Minimal Jaw position in millimeter. */
    float getMinPosition() throws Exception;

    /** Minimal Jaw position in millimeter. */
    void setMinPosition(float minPosition) throws Exception;

    /** Max Jaw position in millimeter. */
    float getMaxPosition() throws Exception;

    /** Max Jaw position in millimeter. */
    void setMaxPosition(float maxPosition) throws Exception;

    /** Gripper Module Type. */
    ModuleType getModuleType() throws Exception;
}
