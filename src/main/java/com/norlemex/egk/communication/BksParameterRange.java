/*
 * Holds per-model limit tables for eight adjustable gripper settings, with one enum constant per
 * model plus DEFAULT. Each constant receives eight GripperParameter objects, each a setting name
 * with two numbers, in a fixed order that the constructor maps onto fields by position. The
 * getters then hand those objects out. Every constant uses the same numbers for all settings
 * except the two position ones, whose upper number varies by model. DEFAULT also differs in having
 * a shorter prehold time limit.
 */
package com.norlemex.egk.communication;

/**
 * Every constant must list its arguments in constructor order: margin, prehold time, preposition
 * delta, max position, min position, lost distance, release delta, zero offset.
 */
public enum BksParameterRange {

  /**
   * Both position settings are capped at 102, the only EGU value that is not double the model
   * number (60 gives 120, 70 gives 140, 80 gives 160).
   */
  EGU_50(new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,102),
          new GripperParameter("min_pos_base",0,102),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
  /**
   * Position cap is 120, twice the 60 in the name, the same as plain EGU_70_SD's cap.
   */
  EGU_60(new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,120),
          new GripperParameter("min_pos_base",0,120),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),

  /**
   * Position cap is 140, which EGU_80_SD also uses, so these two constants hold identical numbers
   * in every setting.
   */
  EGU_70(new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,140),
          new GripperParameter("min_pos_base",0,140),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),

  /**
   * Largest position cap in the table, 160.
   */
  EGU_80(new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,160),
          new GripperParameter("min_pos_base",0,160),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),

  /**
   * DEFAULT is the only constant whose prehold time tops out at 5000 ms rather than 60000. Its
   * position cap of 115 sits between EGU_50's 102 and EGU_60's 120.
   */
  DEFAULT(new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,5000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,115),
          new GripperParameter("min_pos_base",0,115),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
          
  /**
   * EGK position caps run 53, 83 and 103 for sizes 25, 40 and 50.
   */
  EGK_25 (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,53),
          new GripperParameter("min_pos_base",0,53),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
          
          
  /**
   * Position cap is 83, thirty above EGK_25.
   */
  EGK_40 (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,83),
          new GripperParameter("min_pos_base",0,83),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
  
  /**
   * Position cap is 103, one above EGU_50's 102, so picking the wrong one of these two models
   * shifts the allowed range by 1 mm.
   */
  EGK_50 (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,103),
          new GripperParameter("min_pos_base",0,103),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
          
  /**
   * Each EGU _SD constant caps position 20 below its plain counterpart, so here 102 minus 20 gives
   * 82.
   */
  EGU_50_SD (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0, 82),
          new GripperParameter("min_pos_base",0, 82),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
  /**
   * 120 minus 20 gives 100.
   */
  EGU_60_SD (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,100),
          new GripperParameter("min_pos_base",0,100),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),

  /**
   * 140 minus 20 gives 120, equal to the cap of plain EGU_60.
   */
  EGU_70_SD (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,120),
          new GripperParameter("min_pos_base",0,120),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),

  /**
   * 160 minus 20 gives 140, matching plain EGU_70.
   */
  EGU_80_SD (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0,140),
          new GripperParameter("min_pos_base",0,140),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
          
  // EZU
  EZU_30(new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0, 60),
          new GripperParameter("min_pos_base",0, 60),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
          
 /**
  * EZU caps are twice the size in the name: 30 gives 60 in the row above, then 35 gives 70 and 40
  * gives 80.
  */
 EZU_35(new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0, 70),
          new GripperParameter("min_pos_base",0, 70),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
 
 
 /**
  * Position cap is 80, the largest among EZU models.
  */
 EZU_40 (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0, 80),
          new GripperParameter("min_pos_base",0, 80),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),        
   
    /**
     * EZU _SD caps also sit 20 below their plain rows, so 60 minus 20 gives 40 here.
     */
    EZU_30_SD (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0, 40),
          new GripperParameter("min_pos_base",0, 40),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
   /**
    * 70 minus 20 gives 50.
    */
   EZU_35_SD (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0, 50),
          new GripperParameter("min_pos_base",0, 50),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000)),
   /**
    * 80 minus 20 gives 60, equal to plain EZU_30.
    */
   EZU_40_SD (new GripperParameter("grp_pos_margin",1,10),
          new GripperParameter("grp_prehold_time",0,60000),
          new GripperParameter("grp_prepos_delta",1,50),
          new GripperParameter("max_pos_base",0, 60),
          new GripperParameter("min_pos_base",0, 60),
          new GripperParameter("wp_lost_dst",0.1f,50),
          new GripperParameter("wp_release_delta",1,50),
          new GripperParameter("zero_pos_ofs", -10000, 10000));
  
    
    /**
     * Field order mirrors the constructor parameters and the argument order in each constant. All
     * eight share one type, so swapping two arguments still compiles and silently attaches limits
     * to the wrong setting.
     */
    private GripperParameter gripPositionMargin; // % closed
    private GripperParameter gripPreHoldTime;    // ms
    private GripperParameter gripPrePositionDelta; // mm
    private GripperParameter maxPositionBase; // mm
    /**
     * Filled from the fifth argument, which in every constant carries the same numbers as
     * maxPositionBase.
     */
    private GripperParameter minPositionBase; // mm
    /**
     * The only setting built with a fractional first number, 0.1f, and it is the same in every
     * constant.
     */
    private GripperParameter workpieceLostDistance; // mm
    private GripperParameter workpieceReleaseDelta; // %
    /**
     * The only setting whose first number is below zero, running from -10000 to 10000 in every
     * constant.
     */
    private GripperParameter zeroPositionOffset; // mm
    
    
    /**
     * Runs once per constant while the enum class initializes, so each constant keeps the eight
     * objects created in its own argument list. Arguments are matched to fields only by position
     * and never by the name string passed to GripperParameter.
     */
    BksParameterRange(GripperParameter gripPositionMargin,
                      GripperParameter gripPreHoldTime,
                      GripperParameter gripPrePositionDelta,
                      GripperParameter maxPositionBase,
                      GripperParameter minPositionBase,
                      GripperParameter workpieceLostDistance,
                      GripperParameter workpieceReleaseDelta,
                      GripperParameter zeroPositionOffset){
        this.gripPositionMargin = gripPositionMargin;
        this.gripPreHoldTime = gripPreHoldTime;
        this.gripPrePositionDelta = gripPrePositionDelta;
        this.maxPositionBase = maxPositionBase;
        this.minPositionBase = minPositionBase;
        this.workpieceLostDistance = workpieceLostDistance;
        this.workpieceReleaseDelta = workpieceReleaseDelta;
        this.zeroPositionOffset = zeroPositionOffset;
    }

    /**
     * Each getter returns the stored object itself without copying, so every caller asking the
     * same constant receives the same instance.
     */
    public GripperParameter getGripPositionMargin() {
        return gripPositionMargin;
    }

    public GripperParameter getGripPreHoldTime() {
        return gripPreHoldTime;
    }

    public GripperParameter getGripPrePositionDelta() {
        return gripPrePositionDelta;
    }

    /**
     * Within any one constant this returns a different object from getMinPositionBase, even though
     * both carry the same numbers.
     */
    public GripperParameter getMaxPositionBase() {
        return maxPositionBase;
    }

    public GripperParameter getMinPositionBase() {
        return minPositionBase;
    }

    public GripperParameter getWorkpieceLostDistance() {
        return workpieceLostDistance;
    }

    public GripperParameter getWorkpieceReleaseDelta() {
        return workpieceReleaseDelta;
    }

    /**
     * The returned object carries the same name and numbers for every model, DEFAULT included.
     */
    public GripperParameter getZeroPositionOffset() {
        return zeroPositionOffset;
    }
    
}
