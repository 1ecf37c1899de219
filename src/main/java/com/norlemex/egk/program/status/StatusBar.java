/*
 * Base for status bars whose updateStatus chooses which card to show.
 */
package com.norlemex.egk.program.status;

import com.norlemex.egk.communication.BksGripper;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.JPanel;

public abstract class StatusBar extends JPanel {
	
	protected StatusBar(Supplier<BksGripper> gripperSupplier, BooleanSupplier isToolPortAvailableSupplier) {}
	
	public abstract void updateStatus();
	
	/**
	 * Subclasses use each constant's toString, which is the constant name, as its CardLayout card
	 * name.
	 */
	public enum CardTypes{
		DISCONNECTED(0), TOOL_IO(1), NORMAL(2), ERROR(3);
		
		private int value;
		
		CardTypes(int value){
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	};

}
