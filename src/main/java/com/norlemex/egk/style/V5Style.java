/*
 * Supplies the sizes, spacings, logo data and pre-sized buttons that the abstract Style asks for,
 * tuned to the larger version-5 layout. Fixed values live in static constants that most getters
 * return directly, and the button and spacer factories build fresh Swing components from them on
 * each call. Column-based widths use a SCALE_DOWN of 1.0, so they equal the column count times the
 * 70-pixel installation column, and content is indented by 10 pixels instead of 0.
 */
package com.norlemex.egk.style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JButton;

/**
 * Collection of customized GUI elements for Polyscope version 5.
 */
public class V5Style extends Style {

  /**
   * The Dimension constants below are shared by every caller of their getters, so any code
   * receiving one must not modify it, or the change leaks into every later use.
   */
  private static final Dimension INPUTFIELD_SIZE = new Dimension(190, 30);
  private static final Dimension SMALL_INPUT_FIELD_SIZE = new Dimension(120, 30);
  private static final Dimension SMALL_INPUT_FIELD_LABEL_SIZE = new Dimension(30, 30);
  private static final int CONTENT_INDENT = 10;
  private static final Dimension COMBOBOX_SIZE = new Dimension(150, 30);
  private static final Dimension BUTTON_SIZE = new Dimension(190, 40);
  private static final Dimension BIG_BUTTON_SIZE = new Dimension(190, 80);
  private static final int LOGO_SCALE_WIDTH = 200;
  private static final int LOGO_SCALE_HEIGHT = 100;
  private static final int GRIPPER_SCALE_WIDTH = 280;
  private static final int GRIPPER_SCALE_HEIGHT = 280;
  private static final int VERTICAL_SPACING = 10;

  private static final Dimension WARNING_TEXT_SIZE = new Dimension(160, 100);

  private static final double SCALE_DOWN = 1.0;
  private static final int TOGGLE_BUTTON_SCALE = 3;
  private static final int TOGGLE_BUTTON_WIDTH = 141;
  private static final int TOGGLE_BUTTON_HEIGHT = Style.HEIGHT_MEDIUM;
  private static final int LARGE_BUTTON_SCALE = 4;
  private static final int LARGE_BUTTON_WIDTH = 188;
  private static final int LARGE_BUTTON_HEIGHT = 75;

  private static final Dimension TOGGLE_BUTTON_DIMENSION =
      new Dimension(TOGGLE_BUTTON_WIDTH, TOGGLE_BUTTON_HEIGHT);
  private static final Dimension LARGE_BUTTON_DIMENSION = new Dimension(LARGE_BUTTON_WIDTH, LARGE_BUTTON_HEIGHT);

  private static final String SCHUNK_LOGO = "/img/logo-schunk-medium-72.png";
  private static final int SCHUNK_LOGO_WIDTH = 264;
  private static final int SCHUNK_LOGO_HEIGHT = 72;

  @Override
  public Dimension getInputFieldSize() {
    return INPUTFIELD_SIZE;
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
    return CONTENT_INDENT;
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
   * Pins size, preferred, minimum and maximum to the same 141 by 40 pixels so box-style layouts
   * cannot stretch or shrink the toggle button.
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

  /**
   * Same pinning as the toggle button, here at 188 by 75 pixels.
   */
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
   * Creates a new button per call just to read the background the active look and feel assigns to
   * buttons; the colour can differ if the look and feel changes between calls.
   */
  @Override
  public Color getDefaultBtnColor() {
    JButton btn = new JButton("default");
    return btn.getBackground();
  }

  /**
   * Returns a fresh Dimension on each call, 94 by 30, wider than the 74-pixel value in the
   * version-3 style.
   */
  @Override
  public Dimension getJComboBoxDimension() {
    return new Dimension(94, 30);
  }

  @Override
  public Dimension getWarningTextFieldSize() {
    return WARNING_TEXT_SIZE;
  }

  @Override
  public int polyscopeVersion() {
    return 5;
  }

  /**
   * Width is (int) (numColumns * 70 * 1.0), truncated toward zero; for 1.5 columns that is 105
   * pixels. Height is the 40-pixel medium height, one step taller than the small variant in the
   * version-3 style.
   */
  @Override
  public Dimension getSmallInstallationCTAButtonDimension(double numColumns) {
    return new Dimension((int) (numColumns * Style.WIDTH_INSTALLATION_COLUMN * SCALE_DOWN), Style.HEIGHT_MEDIUM);
  }

  /**
   * Same width rule, for example 3 columns give 210 pixels, with the 50-pixel large height.
   */
  @Override
  public Dimension getMediumInstallationCTAButtonDimension(double numColumns) {
    return new Dimension((int) (numColumns * Style.WIDTH_INSTALLATION_COLUMN * SCALE_DOWN), Style.HEIGHT_LARGE);
  }

  /**
   * Zero-width rigid area of the 10-pixel vertical spacing; the width overload lets a caller also
   * reserve horizontal room.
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
   * The horizontal gap comes from the 10-pixel value shared in Style, so it is the same width here
   * as in the version-3 style.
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
