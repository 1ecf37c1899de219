package com.norlemex.egk.style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Collection of GUI-style elements that can be customized depending on the screen resolution.
 */
public abstract class Style {
  /**
   * Same RGB as GOLD_YELLOW but kept private, so changing one leaves the other unchanged.
   */
  private final static Color UNDEFINED_WARNING_COLOR = new Color(230, 206, 76);
  private final static int SMALL_HORIZONTAL_SPACING = 5;
  private final static int HORIZONTAL_SPACING = 10;
  private final static int SMALL_VERTICAL_SPACING = 5;
  private final static int SMALL_HEADER_FONT_SIZE = 16;
  private final static int LARGE_VERTICAL_SPACING = 25;
  private final static int XLARGE_VERTICAL_SPACING = 50;
  private static final int INSTALLATION_NODE_WIDTH = 400;
  private static final int INSTALLATION_NODE_HEIGHT = 300;
  private static final int LAMP_SIZE = 60;
  private static final int MAXIMUM_FRACTION_DIGITS = 2;

  /**
   * Stays 0 until setPanelWidth is called; it is per instance, not shared between Style objects.
   */
  private int panelWidth = 0;

  /** Size of the gripper card images. **/
  public static final int GRIPPER_CARD_IMG_WIDTH = 190;
  public static final int GRIPPER_CARD_IMG_HEIGHT = 190;

  /** These values represent different thickness of the border element. In px. **/
  public static final int BORDER_THIN = 1;
  public static final int BORDER_NORMAL = 2;
  public static final int BORDER_WIDE = 5;

  /** Default column widths of various elements. **/
  public static final int INSTALLATION_COLUMN_WIDTH = 70;
  public static final int PROGRAM_COLUMN_WIDTH = 47;
  public static final int TOOLBAR_COLUMN_WIDTH = 35;
  /**
   * WIDTH_INSTALLATION_COLUMN and WIDTH_PROGRAM_COLUMN repeat INSTALLATION_COLUMN_WIDTH and
   * PROGRAM_COLUMN_WIDTH; changing one of a pair does not change the other.
   */
  public static final int WIDTH_COLUMN = 10;
  public static final int WIDTH_INSTALLATION_COLUMN = 70;
  public static final int WIDTH_PROGRAM_COLUMN = 47;

  /** Default pixel gutter widths around elements in different areas. In px. **/
  public static final int INSTALLATION_GUTTER_WIDTH = 20;
  public static final int PROGRAM_GUTTER_WIDTH = 10;
  public static final int TOOLBAR_GUTTER_WIDTH = 10;

  /** Default pixel padding around elements in different areas. In px. **/
  public static final int INSTALLATION_PADDING = 10;
  public static final int PROGRAM_PADDING = 17;
  public static final int TOOLBAR_PADDING = 5;

  public static final int HEIGHT_TINY = 15;
  public static final int HEIGHT_VERY_SMALL = 25;
  public static final int HEIGHT_SMALL = 30;
  public static final int HEIGHT_DEFAULT = 32;
  public static final int HEIGHT_MEDIUM = 40;
  public static final int HEIGHT_LARGE = 50;
  public static final int HEIGHT_VERY_LARGE = 75;
  public static final int HEIGHT_BIG = 85;
  public static final int HEIGHT_HUGE = 160;

  public static final Color BLACK = Color.BLACK;
  public static final Color DARK_GRAY = new Color(51, 51, 51);
  public static final Color GRAY_1 = new Color(100, 100, 100);
  public static final Color GRAY_2 = new Color(115, 115, 115);
  public static final Color GRAY_3 = new Color(136, 136, 136);
  public static final Color GRAY_4 = new Color(179, 179, 179);
  public static final Color GRAY_5 = new Color(192, 192, 192);
  public static final Color GRAY_6 = new Color(205, 205, 205);
  public static final Color LIGHT_GRAY_1 = new Color(210, 210, 210);
  public static final Color LIGHT_GRAY_2 = new Color(230, 230, 230);
  public static final Color LIGHT_GRAY_3 = new Color(240, 240, 240);
  public static final Color LIGHT_GRAY_4 = new Color(243, 243, 243);
  public static final Color WHITE = Color.WHITE;
  public static final Color NAVY_BLUE = new Color(47, 91, 183);
  public static final Color UR_BLUE = new Color(86, 160, 211);
  public static final Color LIGHT_BLUE = new Color(194, 225, 246);
  public static final Color DARK_YELLOW = new Color(204, 168, 99);
  public static final Color GOLD_YELLOW = new Color(230, 206, 76);
  public static final Color GOLD_YELLOW_2 = new Color(235, 202, 132);
  public static final Color YELLOW = new Color(255, 255, 112);
  public static final Color LIGHT_YELLOW = new Color(251, 238, 198);
  public static final Color RED = new Color(255, 0, 0);
  public static final Color GRAY_RED = new Color(236, 165, 165);
  public static final Color LIGHT_RED = new Color(237, 206, 206);
  public static final Color GREEN = new Color(0, 146, 69);
  public static final Color BRIGHT_GREEN = new Color(134, 222, 136);
  public static final Color LIGHT_GREEN = new Color(194, 246, 214);

  private static final int FONT_VERY_LARGE = 16;

  /**
   * Built once at class load, so the same Font instance is shared by every user.
   */
  public final static Font FONT_CARD_TITLE = new Font("DejaVu Sans", Font.BOLD, FONT_VERY_LARGE);

  public final static String ICON_PATH = "/general_icons/";

  public final static String ICON_WARNING = ICON_PATH + "warning_icon_small_new.png";

  // ABSTRACT METHODS

  public abstract JButton getToggleButton(String text);

  /**
   * Returns the Dimension of a toggle button.
   *
   * @return dimension of button
   */
  public abstract Dimension getToggleButtonSize();

  /**
   * Subclasses return a button whose preferred, minimum and maximum size all equal
   * getLargeButtonSize(), so layouts cannot stretch or shrink it.
   */
  public abstract JButton getLargeButton(String text);

  /**
   * Returns the Dimension of a large button.
   *
   * @return dimension of button
   */
  public abstract Dimension getLargeButtonSize();

  public abstract String getSchunkLogo();

  public abstract int getSchunkLogoWidth();

  public abstract int getSchunkLogoHeight();

  public abstract Dimension getJComboBoxDimension();

  /**
   * Returns the width of the System installation panel.
   *
   * @return Width in pixels.
   */
  public int getPanelWidth() {
    return panelWidth;
  }

  /**
   * Sets the Panel Width of the System Installation Panel.
   *
   * @param width Width in pixels.
   */
  public void setPanelWidth(int width) {
    // No range check: zero or negative widths are stored as given.
    panelWidth = width;
  }

  /**
   * A new Dimension is returned on each call, so callers may change it freely.
   */
  public Dimension getInstallationNodeSize() {
    return new Dimension(INSTALLATION_NODE_WIDTH, INSTALLATION_NODE_HEIGHT);
  }

  /**
   * Left alignment lets the box line up with other left-aligned children of a vertical BoxLayout
   * container.
   */
  public Box createInfo(String information) {
    Box info = Box.createHorizontalBox();
    info.setAlignmentX(Component.LEFT_ALIGNMENT);
    info.add(new JLabel(information));

    return info;
  }

  /**
   * boxSection is passed to Box as its BoxLayout axis, so it must be a valid BoxLayout axis
   * constant or Box throws.
   */
  public Box createSection(int boxSection) {
    Box section = new Box(boxSection);
    // Left and top alignment keep nested sections flush with their siblings inside Box layouts.
    section.setAlignmentX(Component.LEFT_ALIGNMENT);
    section.setAlignmentY(Component.TOP_ALIGNMENT);
    return section;
  }

  /**
   * Height comes from getVerticalSpacing(), which differs per subclass, unlike the fixed
   * horizontal spacing below.
   */
  public abstract Component createVerticalSpacing();

  /**
   * Create vertical spacing.
   *
   * @param width width of the component
   * @return vertical spacing as JComponent
   */
  public abstract Component createVerticalSpacing(int width);

  public abstract Component createHorizontalSpacing();
  
  /**
   * Create horizontal spacing.
   *
   * @param height of the component
   * @return horizontal spacing as JComponent
   */
  public abstract Component createHorizontalSpacing(int height);

  /**
   * Not abstract: horizontal spacing is the same 10 px for every subclass.
   */
  public int getHorizontalSpacing() {
    return HORIZONTAL_SPACING;
  }

  public int getSmallHorizontalSpacing() {
    return SMALL_HORIZONTAL_SPACING;
  }

  public abstract int getVerticalSpacing();

  /**
   * Small Vertical Spacing between elements.
   *
   * @return amount
   */
  public int getSmallVerticalSpacing() {
    return SMALL_VERTICAL_SPACING;
  }

  public int getSmallHeaderFontSize() {
    return SMALL_HEADER_FONT_SIZE;
  }

  public int getLargeVerticalSpacing() {
    return LARGE_VERTICAL_SPACING;
  }

  public int getExtraLargeVerticalSpacing() {
    return XLARGE_VERTICAL_SPACING;
  }

  public abstract Dimension getInputFieldSize();

  public abstract Dimension getComboBoxSize();

  public abstract Dimension getButtonSize();

  public abstract Dimension getBigButtonSize();

  public abstract Dimension getSmallInputFieldSize();

  public abstract Dimension getSmallInputFieldLabelSize();

  public abstract Dimension getWarningTextFieldSize();

  public Color getUndefinedWarningColor() {
    return UNDEFINED_WARNING_COLOR;
  }

  public int getLampSize() {
    return LAMP_SIZE;
  }

  public int getMaxFractionDigits() {
    return MAXIMUM_FRACTION_DIGITS;
  }

  /**
   * Subclasses return the background of a new, unconfigured JButton, so the colour follows the
   * current look and feel.
   */
  public abstract Color getDefaultBtnColor();

  /**
   * Indent from the left side of the content area.
   *
   * @return indent value in pixels.
   */
  public abstract int getContentIndent();

  /**
   * Logo image fixed width.
   *
   * @return width in pixels.
   */
  public abstract int getLogoWidth();

  /**
   * Logo image fixed height.
   *
   * @return height in pixels.
   */
  public abstract int getLogoHeight();

  /**
   * Gripper image fixed width.
   *
   * @return width in pixels.
   */
  public abstract int getGripperWidth();

  /**
   * Gripper image fixed height.
   *
   * @return height in pixels.
   */
  public abstract int getGripperHeight();

  /**
   * Returns a factor to scale down elements.
   * @return a factor to scale down
   */
  public abstract double getScaleDown();

  /**
   * Returns the Polyscope version number.
   *
   * @return number
   */
  public abstract int polyscopeVersion();

  /**
   * Returns a installation node call to action button dimension.
   *
   * @param numColumns No. of columns.
   * @return dimension
   */
  public abstract Dimension getSmallInstallationCTAButtonDimension(double numColumns);

  /**
   * Returns a installation node call to action button dimension.
   *
   * @param numColumns No. of columns.
   * @return dimension
   */
  public abstract Dimension getMediumInstallationCTAButtonDimension(double numColumns);
}
