/*
 * Maps a numeric module number to a gripper variant and its capabilities: brake, strong mode, soft
 * mode, gripper family and the BksParameterRange that goes with its size and version.
 * getModuleType searches the constants by number and falls back to DEFAULT when none matches. The
 * isType methods compare a stored family code against three private constants.
 */
package com.norlemex.egk.communication;

public enum ModuleType {
	// gripper type: 1 = EGU, 2 = EGK, 3 = EZU, 0 = none
	EGU_50_N_B(6, false, false, false, 1, BksParameterRange.EGU_50),
	EGU_60_N_B(7, false, false, false, 1, BksParameterRange.EGU_60),
	EGU_70_N_B(8, false, false, false, 1, BksParameterRange.EGU_70),
	EGU_80_N_B(9, false, false, false, 1, BksParameterRange.EGU_80),
	/**
	 * M variants have a brake; for EGU and EZU these variants also support strong mode.
	 */
	EGU_50_M_B(10, true, true, false, 1, BksParameterRange.EGU_50),
	EGU_60_M_B(11, true, true, false, 1, BksParameterRange.EGU_60),
	EGU_70_M_B(12, true, true, false, 1, BksParameterRange.EGU_70),
	EGU_80_M_B(13, true, true, false, 1, BksParameterRange.EGU_80),
	/**
	 * Every EGK variant supports soft mode and none supports strong mode.
	 */
	EGK_25_N_B(14, false, false, true, 2, BksParameterRange.EGK_25),
	EGK_40_N_B(15, false, false, true, 2, BksParameterRange.EGK_40),
	EGK_50_N_B(16, false, false, true, 2, BksParameterRange.EGK_50),
	EGK_25_M_B(17, true, false, true, 2, BksParameterRange.EGK_25),
	EGK_40_M_B(18, true, false, true, 2, BksParameterRange.EGK_40),
	EGK_50_M_B(19, true, false, true, 2, BksParameterRange.EGK_50),
	/**
	 * SD variants carry the same flags as their B counterparts but use the _SD parameter ranges.
	 */
	EGU_50_N_SD(20, false, false, false, 1, BksParameterRange.EGU_50_SD),
	EGU_60_N_SD(21, false, false, false, 1, BksParameterRange.EGU_60_SD),
	EGU_70_N_SD(22, false, false, false, 1, BksParameterRange.EGU_70_SD),
	EGU_80_N_SD(23, false, false, false, 1, BksParameterRange.EGU_80_SD),
	EGU_50_M_SD(24, true, true, false, 1, BksParameterRange.EGU_50_SD),
	EGU_60_M_SD(25, true, true, false, 1, BksParameterRange.EGU_60_SD),
	EGU_70_M_SD(26, true, true, false, 1, BksParameterRange.EGU_70_SD),
	EGU_80_M_SD(27, true, true, false, 1, BksParameterRange.EGU_80_SD),
	
	EZU_30_N_B(28, false, false, false, 3, BksParameterRange.EZU_30),
	EZU_35_N_B(29, false, false, false, 3, BksParameterRange.EZU_35),
	EZU_40_N_B(30, false, false, false, 3, BksParameterRange.EZU_40),
	EZU_30_M_B(31, true, true, false, 3, BksParameterRange.EZU_30),
	EZU_35_M_B(32, true, true, false, 3, BksParameterRange.EZU_35),
	EZU_40_M_B(33, true, true, false, 3, BksParameterRange.EZU_40),
	EZU_30_N_SD(34, false, false, false, 3, BksParameterRange.EZU_30_SD),
	EZU_35_N_SD(35, false, false, false, 3, BksParameterRange.EZU_35_SD),
	EZU_40_N_SD(36, false, false, false, 3, BksParameterRange.EZU_40_SD),
	EZU_30_M_SD(37, true, true, false, 3, BksParameterRange.EZU_30_SD),
	EZU_35_M_SD(38, true, true, false, 3, BksParameterRange.EZU_35_SD),
	EZU_40_M_SD(39, true, true, false, 3, BksParameterRange.EZU_40_SD),
	
	/**
	 * DEFAULT has gripper type 0, so isTypeEgu, isTypeEgk and isTypeEzu are all false for it.
	 */
	DEFAULT(100, false, false, false, 0, BksParameterRange.DEFAULT),
	;
	
	/**
	 * Family codes matched against gripperType by the isType methods.
	 */
	private final static int MODULE_TYPE_EGU = 1;
	private final static int MODULE_TYPE_EGK = 2;
	private final static int MODULE_TYPE_EZU = 3;
	
	private int moduleNumber;
	private boolean isBrakeAvailable;
	private boolean isStrongModeSupported;
	private boolean isSoftModeSupported;
	private int gripperType;
	private BksParameterRange parameterRange;

	ModuleType(int moduleNumber, boolean isBrakeAvailable, boolean isStrongModeSupported, boolean isSoftModeSupported, int gripperType, BksParameterRange parameterRange) {
		this.moduleNumber = moduleNumber;
		this.isBrakeAvailable = isBrakeAvailable;
		this.isStrongModeSupported = isStrongModeSupported;
		this.isSoftModeSupported = isSoftModeSupported;
		this.gripperType = gripperType;
		this.parameterRange = parameterRange;
	}

	public int getModuleNumber() {
		return moduleNumber;
	}

	public boolean isBrakeAvailable() {
		return isBrakeAvailable;
	}

	public boolean isStrongModeSupported() {
		return isStrongModeSupported;
	}
	
	public boolean isSoftModeSupported() {
		return isSoftModeSupported;
	}
	
	public boolean isTypeEgu() {
		if(gripperType == MODULE_TYPE_EGU) return true;
		return false;
	}
	
	public boolean isTypeEgk() {
		if(gripperType == MODULE_TYPE_EGK) return true;
		return false;
	}
	
	public boolean isTypeEzu() {
		if(gripperType == MODULE_TYPE_EZU) return true;
		return false;
	}
	
	public BksParameterRange getParameterRange() {
		return parameterRange;
	}

	/**
	 * Linear search over all constants by module number; a number matching none, such as 5 or 40,
	 * gives DEFAULT, as does 100 itself.
	 */
	public static ModuleType getModuleType(int value) {
		for (ModuleType t : ModuleType.values()) {
			if (t.getModuleNumber() == value) {
				return t;
			}
		}
		// Enum constants are shared, so DEFAULT is returned as it is, with its own number.
		return ModuleType.DEFAULT;
	}
}
