/*
 * Base for the status strips: subclasses build their own card panels and implement updateStatus to
 * switch among the CardTypes cards.
 */
package com.norlemex.egk.status;

import com.norlemex.egk.communication.BksGripper;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JPanel;

public abstract class StatusBar extends JPanel {

    /**
     * card layout card types
     */
    public enum CardTypes{
        /**
         * Subclasses key cards by these constants' toString names; getValue exposes the numbers.
         */
        DISCONNECTED(0), TOOL_IO(1), NORMAL(2), ERROR(3);

        private int value;

        CardTypes(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }

    protected StatusBar(Supplier<BksGripper> gripperSupplier, BooleanSupplier isToolPortAvailableSupplier) {
    }

    public abstract void updateStatus();
}
