/*
 * Maps gripper IDs 0 and 1 to ONE and TWO; toGripper returns ONE for any other ID.
 */
package com.norlemex.egk.installation;

public enum Gripper {
	
	ONE(0),
	TWO(1);
	
	private int id;
	private Gripper(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public static Gripper toGripper(int id) {
		switch (id) {
		case 0:
			return ONE;
		case 1:
			return TWO;
		default:
			return ONE;
		}
	}
}
