package com.norlemex.egk.communication;

 /**
  * Devices with advanced functions support the gripping of workpieces and querying errors and warnings.
  * These gripping commands can be performed with gripping force, speed and position.
  */
 public interface AdvancedGripper extends ServoGripper {
	 
	 /**
	  * Operation in which the gripper is moved to the workpiece position with a defined gripping force and end position or workpiece widths.
	  * 
	  * @param polarity	polarity for gripping
	  * @param force	[N] force for gripping
	  * @param speed	[mm/s] gripping speed
	  * @param position [mm] position for gripping
	  */
	 void grip(boolean polarity, float force, float speed, float position) throws Exception;
	 
	 /**
	  * Operation in which the gripper is moved to the workpiece position with a defined gripping force and speed.
	  *
	  * @param polarity	polarity for gripping
	  * @param force	[N] force for gripping
	  * @param speed	[mm/s] gripping speed
	  */
	 void simpleGrip(boolean polarity, float force, float speed) throws Exception;
	 
	 /**
	  * Operation in which the gripper moves to a defined final position.
	  *
	  * @param polarity	polarity for gripping
	  * @param position	[mm] final position for the release movement
	  */
	 void release(boolean polarity, float position) throws Exception;
	 
	 /**
	  * Operation in which the gripper moves to the final position.
	  *
	  * @param polarity	polarity for gripping
	  */
	 void simpleRelease(boolean polarity) throws Exception;
	 
	 /**
	  * @return Current error code
	  */
	 int getCurrentError() throws Exception;
	 
	 /**
	  * @return Current warning code
	  */
	 int getCurrentWarning() throws Exception;
}
