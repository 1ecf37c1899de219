/*
 * The instruction kinds. fromStr matches by enum name and returns BLANK for unknown or null
 * strings.
 */
package com.norlemex.egk.program.instructions;

public enum InstructionType {
	
	BLANK,
    WARNING,
	GRIP,
	RELEASE,
	POSITION,
	
	STOP,
	ACKNOWLEDGE;
	
	 public static InstructionType fromStr(String string) {
	      for (InstructionType type : InstructionType.values()) {
	        if (type.toString().equals(string)) {
	          return type;
	        }
	      }

	      return BLANK;
}
}
