/*
 * Single-method callback that receives the gripper card to remove.
 */
package com.norlemex.egk.installation.grippercard;

public interface GripperCardDelete
{
    void removeGripper(GripperCardView gripperCard);
}
