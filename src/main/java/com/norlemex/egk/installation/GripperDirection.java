/*
 * Maps direction IDs 0 and 1 to OUTER and INNER; toGripDirection returns OUTER for any other ID,
 * so it never returns null.
 */
package com.norlemex.egk.installation;

public enum GripperDirection {
	
	OUTER(0),
	INNER(1);
	
	private int id;
	private GripperDirection(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}
	
	public static GripperDirection toGripDirection(int id) {
		switch (id) {
		case 0:
			return OUTER;
		case 1:
			return INNER;
		default:
			return OUTER;
		}
	}
}
