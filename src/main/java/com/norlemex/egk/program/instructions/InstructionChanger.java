/*
 * A callback that receives the instruction type the user picks in the selection popup.
 */
package com.norlemex.egk.program.instructions;

@FunctionalInterface
public interface InstructionChanger {
  void changeInstruction(InstructionType type);
}
