/*
 * Gives each command a fixed integer ID from 0 to 5 and converts back; toCommand returns NONE for
 * any ID outside that range, so 7 reads as NONE.
 */
package com.norlemex.egk.program;

public enum Command	{
	
	NONE						(0),
	GRIP						(1),
	RELEASE						(2),
	ACKNOWLEDGE					(3),
	POSITION					(4),
	STOP						(5);
	
	private int id;
	private Command(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public static Command toCommand(int id) {
		switch (id) {
		case 0: 
			return NONE;
		case 1:
			return GRIP;
		case 2:
			return RELEASE;
		case 3: 
			return ACKNOWLEDGE;
		case 4:
			return POSITION;
		case 5:
			return STOP;
		default:
			return NONE;
		}
	}
}
