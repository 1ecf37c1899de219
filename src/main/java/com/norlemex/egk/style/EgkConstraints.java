package com.norlemex.egk.style;

import java.awt.Dimension;

/**
 * Collection of Generel Constraints.
 */
public class EgkConstraints {
  /**
   * Private so the class is used only through its static size methods.
   */
  private EgkConstraints() {
  }

  /**
   * Dimension of program node selection popup.
   *
   * @return dimension of popup
   */
  public static Dimension programNodeSelectionPopupSize() {
    // A new Dimension is built on every call, so a caller may resize the returned object without
    // affecting other popups.
    return new Dimension(500, 200);
  }

  /**
   * Dimension of button in program node selection popup.
   *
   * @return dimension of button
   */
  public static Dimension programNodeSelectionButtonSize() {
    return new Dimension(250, 32);
  }

  /**
   * Dimension of scanpopup popup.
   *
   * @return dimension of popup
   */
  public static Dimension scanPopupSize() {
    return new Dimension(500, 250);
  }

  /**
   * Dimension of Help popup.
   *
   * @return dimension of popup
   */
  public static Dimension helpPopupSize() {
    return new Dimension(1100, 600);
  }
}
