/*
 * Maps each positioning mode to the integer id stored in the data model, and converts stored ids
 * back to modes.
 */
package com.norlemex.egk.program.node.position;

public enum PositionType {

    RELATIVE(0), ABSOLUTE(1);

    private int value;

    PositionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PositionType toPositionType(int value) {
        switch (value) {
            case 0:
                return RELATIVE;
            case 1:
                return ABSOLUTE;
            // Any unknown id, such as 2 or -1, yields RELATIVE.
            default:
                return RELATIVE;
        }
    }

}
