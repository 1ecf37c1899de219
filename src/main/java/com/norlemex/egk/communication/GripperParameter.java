package com.norlemex.egk.communication;

/**
 * The allowed range of one adjustable gripper parameter, as listed per module in BksParameterRange.
 */
public class GripperParameter {

    private final String name;
    private final float min;
    private final float max;

    /**
     * Stores both bounds as given, without ordering them; the object never changes after it is
     * built.
     */
    public GripperParameter(String name, float min, float max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
}
