/*
 * Supplies the fixed sizes, spacings, logo data and pre-sized buttons that the abstract Style asks
 * for, tuned to the smaller version-3 layout. Most getters hand back shared static Dimension
 * constants, while the button and spacer factories build new Swing components from those constants
 * on each call. Widths that depend on a column count are scaled by SCALE_DOWN of 0.8, so the same
 * column count yields narrower elements than a style with a factor of 1.0.
 */
package com.norlemex.egk.style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * Collection of customized GUI-components for Polyscope version 3.
 */
public class V3Style extends Style {
  private static final Dimension INPUT_FIELD_SIZE = new Dimension(120, 24);
  private static final Dimension SMALL_INPUT_FIELD_SIZE = new Dimension(80, 24);
  private static final Dimension SMALL_INPUT_FIELD_LABEL_SIZE = new Dimension(30, 24);
  private static final Dimension COMBOBOX_SIZE = new Dimension(150, 24);
  private static final Dimension BUTTON_SIZE = new Dimension(190, 30);
  private static final Dimension BIG_BUTTON_SIZE = new Dimension(190, 60);
  private static final int LOGO_SCALE_WIDTH = 150;
  private static final int LOGO_SCALE_HEIGHT = 75;
  private static final int GRIPPER_SCALE_WIDTH = 160;
  private static final int GRIPPER_SCALE_HEIGHT = 160;
  private static final int VERTICAL_SPACING = 6;
  public static final int WIDTH_PROGRAM_COLUMN = 37;

  private static final Dimension WARNING_TEXT_SIZE = new Dimension(130, 100);

  private static final double SCALE_DOWN = 0.8;
  private static final int TOGGLE_BUTTON_SCALE = 3;
  private static final int TOGGLE_BUTTON_WIDTH = 88;
  private static final int TOGGLE_BUTTON_HEIGHT = Style.HEIGHT_DEFAULT;
  private static final int LARGE_BUTTON_SCALE = 4;
  private static final int LARGE_BUTTON_WIDTH = 118;
  private static final int LARGE_BUTTON_HEIGHT = 60;

  private static final Dimension TOGGLE_BUTTON_DIMENSION =
      new Dimension(TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT);
  private static final Dimension LARGE_BUTTON_DIMENSION = new Dimension(LARGE_BUTTON_WIDTH, LARGE_BUTTON_HEIGHT);

  private static final String SCHUNK_LOGO = "/img/logo-schunk-medium-60.png";
  private static final int SCHUNK_LOGO_WIDTH = 220;
  private static final int SCHUNK_LOGO_HEIGHT = 60;

  /**
   * Returns the one shared static instance; a caller that resizes it changes the size seen by
   * every later caller, so it must be treated as read-only, as must the other constant Dimensions
   * returned below.
   */
  @Override
  public Dimension getInputFieldSize() {
    return INPUT_FIELD_SIZE;
  }

  @Override
  public Dimension getComboBoxSize() {
    return COMBOBOX_SIZE;
  }

  @Override
  public Dimension getButtonSize() {
    return BUTTON_SIZE;
  }

  @Override
  public Dimension getBigButtonSize() {
    return BIG_BUTTON_SIZE;
  }

  @Override
  public Dimension getSmallInputFieldSize() {
    return SMALL_INPUT_FIELD_SIZE;
  }

  @Override
  public Dimension getSmallInputFieldLabelSize() {
    return SMALL_INPUT_FIELD_LABEL_SIZE;
  }

  @Override
  public int getContentIndent() {
    return 0;
  }

  @Override
  public int getLogoWidth() {
    return LOGO_SCALE_WIDTH;
  }

  @Override
  public int getLogoHeight() {
    return LOGO_SCALE_HEIGHT;
  }

  @Override
  public int getGripperWidth() {
    return GRIPPER_SCALE_WIDTH;
  }

  @Override
  public int getGripperHeight() {
    return GRIPPER_SCALE_HEIGHT;
  }

  @Override
  public int getVerticalSpacing() {
    return VERTICAL_SPACING;
  }

  /**
   * Copies the toggle size into size, preferred, minimum and maximum so that layout managers such
   * as BoxLayout neither stretch nor shrink the button; the result is fixed at 88 by 32 pixels.
   */
  @Override
  public JButton getToggleButton(String text) {
    JButton btn = new JButton(text);
    btn.setSize(getToggleButtonSize());
    btn.setPreferredSize(btn.getSize());
    btn.setMinimumSize(btn.getSize());
    btn.setMaximumSize(btn.getSize());

    return btn;
  }

  @Override
  public Dimension getToggleButtonSize() {
    return TOGGLE_BUTTON_DIMENSION;
  }

  @Override
  public JButton getLargeButton(String text) {
    JButton btn = new JButton(text);
    btn.setSize(getLargeButtonSize());
    btn.setPreferredSize(btn.getSize());
    btn.setMinimumSize(btn.getSize());
    btn.setMaximumSize(btn.getSize());

    return btn;
  }

  @Override
  public Dimension getLargeButtonSize() {
    return LARGE_BUTTON_DIMENSION;
  }

  @Override
  public double getScaleDown() {
    return SCALE_DOWN;
  }

  @Override
  public String getSchunkLogo() {
    return SCHUNK_LOGO;
  }

  @Override
  public int getSchunkLogoWidth() {
    return SCHUNK_LOGO_WIDTH;
  }

  @Override
  public int getSchunkLogoHeight() {
    return SCHUNK_LOGO_HEIGHT;
  }

  /**
   * Builds a throwaway button on each call to read the background the current look and feel gives
   * a new JButton, so the colour follows whichever look and feel is active at call time.
   */
  @Override
  public Color getDefaultBtnColor() {
    JButton btn = new JButton("default");
    return btn.getBackground();
  }

  /**
   * Unlike most getters here, builds a new Dimension on every call, so the caller may change it
   * freely.
   */
  @Override
  public Dimension getJComboBoxDimension() {
    return new Dimension(74, 30);
  }

  @Override
  public Dimension getWarningTextFieldSize() {
    return WARNING_TEXT_SIZE;
  }

  @Override
  public int polyscopeVersion() {
    return 3;
  }

  /**
   * Width is numColumns times the 70-pixel installation column times 0.8, truncated toward zero by
   * the int cast; for 2.5 columns, 2.5 * 70 * 0.8 = 140. Height is the 40-pixel medium height.
   */
  @Override
  public Dimension getMediumInstallationCTAButtonDimension(double numColumns) {
    return new Dimension((int) (numColumns * Style.WIDTH_INSTALLATION_COLUMN * SCALE_DOWN), Style.HEIGHT_MEDIUM);
  }

  /**
   * Same width rule as the medium variant, for example 1 column gives (int) (1 * 70 * 0.8) = 56,
   * but with the 32-pixel default height.
   */
  @Override
  public Dimension getSmallInstallationCTAButtonDimension(double numColumns) {
    return new Dimension((int) (numColumns * Style.WIDTH_INSTALLATION_COLUMN * SCALE_DOWN), Style.HEIGHT_DEFAULT);
  }

  /**
   * Rigid area with zero width and the 6-pixel vertical spacing, so it adds height inside a
   * vertical Box without widening it.
   */
  @Override
  public Component createVerticalSpacing() {
    return Box.createRigidArea(new Dimension(0, this.getVerticalSpacing()));
  }

  @Override
  public Component createVerticalSpacing(int width) {
    return Box.createRigidArea(new Dimension(width, this.getVerticalSpacing()));
  }

  /**
   * Uses the 10-pixel horizontal spacing inherited from Style rather than a version-specific
   * value; the overload below also fixes a height.
   */
  @Override
  public Component createHorizontalSpacing() {
    return Box.createRigidArea(new Dimension(this.getHorizontalSpacing(), 0));
  }

  @Override
  public Component createHorizontalSpacing(int height) {
    return Box.createRigidArea(new Dimension(this.getHorizontalSpacing(), height));
  }
}
