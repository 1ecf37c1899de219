/*
 * Converts between checkbox states and IDs 0 (unchecked) and 1 (checked); toCheckBoxStatus treats
 * every other ID, such as 2 or -1, as UNCHECKED.
 */
package com.norlemex.egk.program;

public enum CheckBoxStatus {

	//Unchecked = 0, Checked = 1
	UNCHECKED					(0),
	CHECKED						(1);
	
	private int id;
	private CheckBoxStatus(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public static CheckBoxStatus toCheckBoxStatus(int id) {
		switch (id) {
		case 0: 
			return UNCHECKED;
		case 1:
			return CHECKED;
		default:
			return UNCHECKED;
		}
	}
}
