/*
 * Builds preconfigured Swing widgets, borders and image icons, mostly through static factory
 * methods. The image helpers load classpath resources, named by the path constants, with ImageIO.
 * They resize them either to an exact size through the private scale routine or with
 * Image.getScaledInstance. Several toggle buttons and the info button replace Swing's painting
 * with their own, picking Style colours by enabled and selected state. TestToggleButton,
 * SwitchToggleButton, InfoButton and CardBorder are inner classes, so their static factories
 * create a throwaway factory instance to serve as the enclosing object.
 */
package com.norlemex.egk.common;

import com.norlemex.egk.style.Style;
import com.norlemex.egk.style.V5Style;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Factory for Swing components, borders and image icons.
 */
public class UiComponentFactory {

    /**
     * Style given at construction; the static factories that need an instance build one with the
     * no-argument constructor.
     */
    private Style style;


    /**
     * Leading slash makes these absolute classpath locations, resolved by Class.getResource from
     * the classpath root rather than from this package.
     */
    private static final String IMAGES_PATH = "/com/norlemex/egk/img/";
    private static final String ICON_PATH = "/com/norlemex/egk/icons/";

    public static final String SCHUNK_LOGO_IMG = IMAGES_PATH + "SCHUNK_Logo_UR_Plugin_89px_glyph.png";
    public static final String SCHUNK_LOGO_250_IMG = IMAGES_PATH + "schunk-logo-250.png";
    public static final String TEMP_GRIPPER_IMG = IMAGES_PATH + "temp-gripper-img.png";
    public static final String EGK_25_GRIPPER_IMG = IMAGES_PATH + "egk-25-gripper.png";
    public static final String EGU_50_GRIPPER_IMG = IMAGES_PATH + "egu-50-gripper.png";
    public static final String EZU_GRIPPER_IMG = IMAGES_PATH + "ezu-gripper.png";
    public static final String UNSUPPORTED_GRIPPER_IMG = IMAGES_PATH + "unsupportedGripper.png";
    public static final String DOWNLOAD_PAGE_QR_IMG = IMAGES_PATH + "schunk-download-QR.png";
    public static final String InfoDashboardTab_IMG = IMAGES_PATH + "InfoDashboardTab.png";

    public static final String QUESTION_ICON = ICON_PATH + "question.png";
    public static final String WARNING_ICON = ICON_PATH + "warning_icon.png";
    public static final String HOME_ICON = ICON_PATH + "Home.png";
    public static final String SETTINGS_ICON = ICON_PATH + "Settings.png";
    public static final String TESTING_ICON = ICON_PATH + "Testing.png";
    public static final String INFO_ICON = ICON_PATH + "Info.png";
    public static final String INFORM_ICON = ICON_PATH + "Inform.png";
    public static final String SCAN_ICON = ICON_PATH + "Scan.png";
    public static final String TRASH_ICON = ICON_PATH + "Trash.png";
    public static final String PLUS_ICON = ICON_PATH + "Plus.png";
    public static final String MINUS_ICON = ICON_PATH + "Minus.png";
    public static final String BRAKE_ICON = ICON_PATH + "inform.png";
    public static final String CARROT_RIGHT_ICON = ICON_PATH + "carrot_right.png";
    public static final String DASHBOARD_ICON = ICON_PATH + "dashboard.png";
    public static final String GRIP_OUTER_ICON = ICON_PATH + "GripOutside.png";
    public static final String GRIP_INNER_ICON = ICON_PATH + "GripInside.png";
    public static final String RELEASE_OUTER_ICON = ICON_PATH + "ReleaseOutside.png";
    public static final String RELEASE_INNER_ICON = ICON_PATH + "ReleaseInside.png";
    public static final String HELP_ICON = ICON_PATH + "Help.png";


    /**
     * Initializes with the default (V5) style sheet.
     */
    public UiComponentFactory() {
        this.style = new V5Style();
    }
    
    public UiComponentFactory(Style style) {
        this.style = style;
    }

    

    /**
     * The two position arguments place the text relative to the icon and take SwingConstants
     * values, e.g. BOTTOM and CENTER to put the caption under the image.
     */
    public static JButton createImageButton(String name, int verticalTextPosition, int horizontalTextPosition, ImageIcon imageIcon) {
        JButton b = new JButton(name, imageIcon);
        b.setVerticalTextPosition(verticalTextPosition);
        b.setHorizontalTextPosition(horizontalTextPosition);
        return b;
    }


    /**
     * Text and icon are separate centred labels laid out by BorderLayout, so the constraints are
     * region names such as BorderLayout.SOUTH and CENTER; they should differ because BorderLayout
     * shows only one component per region.
     */
    public static JButton createImageButton(String text, ImageIcon icon, Object nameConstraint, Object iconConstraint) {
        JButton b = new JButton();
        JLabel lblText = new JLabel(text, JLabel.CENTER );
        JLabel lblIcon = new JLabel(icon, JLabel.CENTER );

        b.setLayout(new BorderLayout());
        b.add( lblText, nameConstraint);
        b.add( lblIcon, iconConstraint);
        return b;
    }


    public static JToggleButton createImageToggleButton(String text, ImageIcon icon, Object nameConstraint, Object iconConstraint) {
        JToggleButton b = new JToggleButton();

        // A fresh JButton is created only to borrow its default border, so the toggle is framed
        // like an ordinary push button.
        JButton jb = new JButton();
        b.setBorder(jb.getBorder());
        
        JLabel lblText = new JLabel(text, JLabel.CENTER );
        JLabel lblIcon = new JLabel(icon, JLabel.CENTER );

        b.setLayout(new BorderLayout());
        b.add( lblText, nameConstraint);
        b.add( lblIcon, iconConstraint);
        return b;
    }


    /**
     * Resizes to exactly width by height through scale, so the aspect ratio is not kept. Preferred
     * and maximum size are pinned to the same size so layouts do not stretch the label.
     */
    public static JLabel createImageLabel( String file, int width, int height ) {
        JLabel imageLabel = new JLabel();
        try {
            BufferedImage image = ImageIO.read(UiComponentFactory.class.getResource(file));
            BufferedImage scaledImage = scale(image, width, height);
            ImageIcon imageIcon = new ImageIcon(scaledImage);
            imageLabel.setIcon(imageIcon);
        } catch (IOException e) {
            // Only IOException is caught here; it is rethrown unchecked so callers building UIs
            // need no try block.
            throw new RuntimeException( "Unexpected exception while loading image.", e );
        }
        imageLabel.setPreferredSize( new Dimension(width,height));
        imageLabel.setMaximumSize( new Dimension(width,height));
        return imageLabel;
    }


    /**
     * hints is one of the Image.SCALE_* constants. getScaledInstance also accepts a negative width
     * or height and then derives that side from the aspect ratio.
     */
    public static ImageIcon createImageIcon( String file, int width, int height, int hints ) {
        try {
            BufferedImage image = ImageIO.read(UiComponentFactory.class.getResource(file));
            Image scaledImage = image.getScaledInstance(width, height, hints);
            ImageIcon imageIcon = new ImageIcon(scaledImage);
            return imageIcon;  // scaled image icon is returned
        } catch (IOException e) {
            throw new RuntimeException( "Unexpected exception while loading image.", e );
        }

    }
    /**
     * Keeps the aspect ratio only when shrinking. For a 400x200 image and width 100, height
     * becomes 100*200/400 = 50. For an 80x60 image the height stays 60 while the width is still
     * set to 100.
     */
    public static ImageIcon createImageIconWithFixedWidth(String file, int width, int hints ) {
        try {
            BufferedImage image = ImageIO.read(UiComponentFactory.class.getResource(file));
            int height=0;
            int nw=image.getWidth();
            int nh=image.getHeight();
            if(nw>width)
            {
                // Multiplying before dividing keeps precision in integer arithmetic; the result
                // truncates toward zero.
                height=(width*nh)/nw;
            }
            else
            {
                height=nh;
            }
            Image scaledImage = image.getScaledInstance(width, height, hints);
            ImageIcon imageIcon = new ImageIcon(scaledImage);
            return imageIcon;
        } catch (IOException e) {
            throw new RuntimeException( "Unexpected exception while loading image.", e );
        }

    }
    /**
     * Mirror of the fixed-width variant. For a 300x600 image and height 100, width becomes
     * 100*300/600 = 50. A shorter image keeps its natural width and is stretched to the requested
     * height.
     */
    public static ImageIcon createImageIconWithFixedHeight(String file,int height, int hints ) {
        try {
            BufferedImage image = ImageIO.read(UiComponentFactory.class.getResource(file));
            int width=0;
            int nw=image.getWidth();
            int nh=image.getHeight();
            if(nh>height)
            {
                width=(height*nw)/nh;
            }
            else
            {
                width=nw;
            }
            Image scaledImage = image.getScaledInstance(width, height, hints);
            ImageIcon imageIcon = new ImageIcon(scaledImage);
            return imageIcon;
        } catch (IOException e) {
            throw new RuntimeException( "Unexpected exception while loading image.", e );
        }

    }




    /**
     * Unlike the hinted overload, this one draws into a new ARGB image through scale, so the
     * result is fully rendered at the exact requested size.
     */
    public static ImageIcon createImageIcon(String file, int width, int height) {
        try {
            BufferedImage image = ImageIO.read(UiComponentFactory.class.getResource(file));
            BufferedImage scaledImage = scale(image, width, height);
            return new ImageIcon(scaledImage);
        } catch (IOException e) {
            throw new RuntimeException( "Unexpected exception while loading image.", e );
        }
    }

    /**
     * Draws src onto a transparent ARGB canvas of the target size with independent x and y scale
     * factors. For a 66x64 source and a 33x32 target both factors are 0.5; unequal factors distort
     * the image.
     */
    private static BufferedImage scale(BufferedImage src, int width, int height) {
        BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dest.createGraphics();
        AffineTransform at = AffineTransform.getScaleInstance(
            width / (double)src.getWidth(),
            height / (double)src.getHeight());
        g.drawRenderedImage(src, at);
        return dest;
    }

    /**
     * Both title helpers wrap a 2-pixel line border in a TitledBorder. The blue variant also takes
     * a TitledBorder justification constant and keeps the default title position.
     */
    public static TitledBorder createTitledGreyLineBorder( String title ) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Style.GRAY_4, 2), title);
    }

    public static TitledBorder createTitledBlueLineBorder( String title, int justification ) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Style.UR_BLUE, 2), title, justification, TitledBorder.DEFAULT_POSITION);
    }

    public static JComboBox<String> createJComboBox(String[] list, int rowCount) {
        JComboBox<String> combo = new JComboBox<>( list );
        // Sets how many rows the drop-down shows before it needs scrolling.
        combo.setMaximumRowCount(rowCount);
        return combo;
    }

    public static JLabel createLabel( String string, int horizontalAlignment ) {
        return new JLabel(string, horizontalAlignment);
    }

    /**
     * Read-only, transparent, unfocusable and word-wrapped with 5-pixel padding, so the area reads
     * like a wrapping label. A null cursor makes it inherit its parent's cursor.
     */
    public static JTextArea createTextArea(String text) {
        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        textArea.setCursor(null);
        textArea.setOpaque(false);
        textArea.setFocusable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBorder(new EmptyBorder(5, 5, 5, 5));
        textArea.setAlignmentY(JTextArea.CENTER_ALIGNMENT);
        textArea.setText(text);
        return textArea;
    }

    public static JEditorPane createEditorPane(String text) {
        JEditorPane editorPane = new JEditorPane();
        // The content type must be set before setText so the text is parsed as HTML rather than
        // shown as raw markup.
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        editorPane.setCursor(null);
        editorPane.setOpaque(false);
        editorPane.setFocusable(false);
        editorPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        editorPane.setAlignmentY(JEditorPane.CENTER_ALIGNMENT);
        editorPane.setText(text);
        return editorPane;
    }

    /**
     * JLabel renders text that starts with html as HTML, and the body width forces wrapping. The
     * first placeholder receives width and the second receives text, so width 200 yields "width:
     * 200px". Locale.ROOT keeps the output independent of the default locale.
     */
    public static JLabel createMultiLineLabel(String text, int width) {
        String html = "<html>" +
            "<body style='width: %1spx; word-break: normal; vertical-align: middle;'>" +
            "%1s" +
            "</body>" +
            "</html>";
            
        return new JLabel(String.format(Locale.ROOT, html, width, text));
    }

    public static JToggleButton createToggleButton(String text) {
        // Paints over the normal look. After super.paintComponent, the whole area is filled with a
        // state colour and the text is redrawn centred in black. Enabled and selected uses
        // LIGHT_BLUE, disabled and selected uses LIGHT_GRAY_2, and every unselected state uses
        // WHITE.
        return new JToggleButton(text) {
            @Override public void paintComponent(Graphics g) {
                super.paintComponent(g);
                JButton b = new JButton();
                // Copies a fresh JButton's default border on each paint so the toggle keeps a
                // push-button frame.
                setBorder(b.getBorder());
                if (isEnabled()) {
                    if (isSelected()) {
                        int w = getWidth();
                        int h = getHeight();
                        g.setColor(Style.LIGHT_BLUE);
                        g.fillRect(0, 0, w, h);
                        g.setColor(Style.BLACK);
                        // Centres the text: with w=100 and text width 40, x = 30+1 = 31; with h=30
                        // and ascent 12, the baseline y = 21-1 = 20.
                        g.drawString(getText(), (w - g.getFontMetrics().stringWidth(getText())) / 2 + 1, (h + g.getFontMetrics().getAscent()) / 2 - 1);
                    } else {
                        int w = getWidth();
                        int h = getHeight();
                        g.setColor(Style.WHITE);
                        g.fillRect(0, 0, w, h);
                        g.setColor(Style.BLACK);
                        g.drawString(getText(), (w - g.getFontMetrics().stringWidth(getText())) / 2 + 1, (h + g.getFontMetrics().getAscent()) / 2 - 1);
                    }
                } else {
                    if (isSelected()) {
                        int w = getWidth();
                        int h = getHeight();
                        g.setColor(Style.LIGHT_GRAY_2);
                        g.fillRect(0, 0, w, h);
                        g.setColor(Style.BLACK);
                        g.drawString(getText(), (w - g.getFontMetrics().stringWidth(getText())) / 2 + 1, (h + g.getFontMetrics().getAscent()) / 2 - 1);
                    } else {
                        int w = getWidth();
                        int h = getHeight();
                        g.setColor(Style.WHITE);
                        g.fillRect(0, 0, w, h);
                        g.setColor(Style.BLACK);
                        g.drawString(getText(), (w - g.getFontMetrics().stringWidth(getText())) / 2 + 1, (h + g.getFontMetrics().getAscent()) / 2 - 1);
                    }
                }
            }
        };
    }

 
    public static JToggleButton createUrToggleButton(String text) {
        // Same centred drawing as createToggleButton but ignores the enabled state. Selected is
        // always LIGHT_BLUE and unselected is always WHITE.
        return new JToggleButton(text) {
            @Override public void paintComponent(Graphics g) {
                super.paintComponent(g);
                JButton b = new JButton();
                setBorder(b.getBorder());
                if (isSelected()) {
                    int w = getWidth();
                    int h = getHeight();
                    g.setColor(Style.LIGHT_BLUE);
                    g.fillRect(0, 0, w, h);
                    g.setColor(Style.BLACK);
                    g.drawString(getText(), (w - g.getFontMetrics().stringWidth(getText())) / 2 + 1, (h + g.getFontMetrics().getAscent()) / 2 - 1);
                } else {
                    int w = getWidth();
                    int h = getHeight();
                    g.setColor(Style.WHITE);
                    g.fillRect(0, 0, w, h);
                    g.setColor(Style.BLACK);
                    g.drawString(getText(), (w - g.getFontMetrics().stringWidth(getText())) / 2 + 1, (h + g.getFontMetrics().getAscent()) / 2 - 1);
                }
            }
        };
    }

    public static JToggleButton createTestToggleButton() {
        // TestToggleButton is an inner class, so a new factory, carrying the default style, serves
        // as its enclosing instance.
        return new UiComponentFactory().new TestToggleButton();
    }
    
    public static JToggleButton createTestToggleButton(boolean enabled) {
        JToggleButton tb = new UiComponentFactory().new TestToggleButton();
        tb.setEnabled(enabled);
        return tb;
    }

    public static JToggleButton createSwitchToggleButton() {
        return new UiComponentFactory().new SwitchToggleButton();
    }

    /**
     * Small checkbox-like toggle, 20x20 by default, drawn entirely by its own paintComponent
     * without calling super.
     */
    public class TestToggleButton extends JToggleButton {
        public TestToggleButton() {
            setPreferredSize(new Dimension(20, 20));
            setMaximumSize(this.getPreferredSize());
            setBorder(null);
        }

        @Override 
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            int w = getWidth();
            int h = getHeight();
            
            g2d.setColor(Style.WHITE);
            g2d.fillRect(0, 0, w, h);
            
            if (isEnabled()) {
                g2d.setColor(Style.DARK_GRAY);
                // Width and height minus one keep the 1-pixel rounded outline inside the component
                // bounds.
                g2d.drawRoundRect(0, 0, w - 1, h - 1, 4, 4);  
            } else {
                g2d.setColor(Style.GRAY_6);
                g2d.drawRoundRect(0, 0, w - 1, h - 1, 4, 4);
            }
            if (isSelected()) {
                if (isEnabled()) {
                    g2d.setColor(Style.UR_BLUE);
                } else {
                    g2d.setColor(Style.GREEN);
                }
                // The 3-pixel inset leaves a white ring between outline and fill, e.g. a 14x14
                // square at (3,3) in a 20x20 button. Selected shows UR_BLUE when enabled and GREEN
                // when disabled.
                g2d.fillRect(3, 3, w - 6, h - 6);
            } else {
                g2d.setColor(Style.WHITE);
                g2d.fillRect(3, 3, w - 6, h - 6);
            }
        }
    }

    /**
     * Pill-shaped on/off switch whose knob sits right when selected and left otherwise; its
     * preferred size is 80x40.
     */
    public class SwitchToggleButton extends JToggleButton {
        public SwitchToggleButton() {
            setPreferredSize(new Dimension(80, 40));
            setMaximumSize(this.getPreferredSize());
            setBorder(null);
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            int padding = 2;

            int width = getWidth();
            int height = getHeight();

            int pillX = padding;
            int pillY = padding;
            int pillWidth = width - (pillX * 2);
            int pillHeight = height - (pillY * 2);

            // Worked for 80x40: the pill is 76x36 at (2,2) and the knob diameter is 36-4 = 32. The
            // on position is 80-4-32 = 44 and the off position is 4, each leaving a 2-pixel gap to
            // the pill edge.
            int ovalXOn = width - (padding * 2) - (pillHeight - (padding * 2));
            int ovalXOff = pillX + padding;
            int ovalY = pillY + padding;
            int ovalWidth = pillHeight - (padding * 2);
            int ovalHeight = ovalWidth;

            Composite oldComposite = g2d.getComposite();
            g2d.setColor(new Color(255, 255, 255, 255));
            // SRC with alpha 0 writes fully transparent pixels over the whole area, clearing it.
            // The old composite is restored so the fills below blend normally.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0));
            g2d.fillRect(0, 0, width, height);
            g2d.setComposite(oldComposite);

            if (isEnabled()) {
                if (isSelected()) {
                    g2d.setColor(Style.UR_BLUE);
                    // The arc equals the pill height, so both ends are full semicircles.
                    g2d.fillRoundRect(pillX, pillY, pillWidth, pillHeight, pillHeight, pillHeight);
                    g2d.setColor(Style.WHITE);
                    g2d.fillOval(ovalXOn, ovalY, ovalWidth, ovalHeight);
                } else {
                    g2d.setColor(Style.DARK_GRAY);
                    g2d.fillRoundRect(pillX, pillY, pillWidth, pillHeight, pillHeight, pillHeight);
                    g2d.setColor(Style.WHITE);
                    g2d.fillOval(ovalXOff, ovalY, ovalWidth, ovalHeight);
                }
            } else {
                if (isSelected()) {
                    // Disabled states use fixed grey shades for track and knob regardless of
                    // Style; only the knob position still shows the selection.
                    g2d.setColor(new Color(150, 150, 150));
                    g2d.fillRoundRect(pillX, pillY, pillWidth, pillHeight, pillHeight, pillHeight);
                    g2d.setColor(new Color(170, 170, 170));
                    g2d.fillOval(ovalXOn, ovalY, ovalWidth, ovalHeight);
                } else {
                    g2d.setColor(new Color(150, 150, 150));
                    g2d.fillRoundRect(pillX, pillY, pillWidth, pillHeight, pillHeight, pillHeight);
                    g2d.setColor(new Color(170, 170, 170));
                    g2d.fillOval(ovalXOff, ovalY, ovalWidth, ovalHeight);
                }
            }
        }
    }

    public static InfoButton createInfoButton() {
        return new UiComponentFactory().new InfoButton();
    }

    /**
     * Round question-mark button; its own paint replaces Swing's button painting, including the
     * border set to null.
     */
    public class InfoButton extends JButton {

        public InfoButton() {
            super(UiComponentFactory.createImageIcon(UiComponentFactory.QUESTION_ICON,33,32));
            super.setBorder(null);
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            // Reloads the icon from the classpath, smooth-scaled to 33x32, on each repaint and
            // draws it at the origin.
            ImageIcon image = UiComponentFactory.createImageIcon(UiComponentFactory.QUESTION_ICON,33,32, Image.SCALE_SMOOTH);
            g2d.drawImage(image.getImage(),0,0,33,32, image.getImageObserver());
            if (isEnabled() && model.isPressed()) {
                // While pressed, a black circle at alpha 100 of 255 darkens the icon to give click
                // feedback.
                g2d.setColor(new Color(0,0,0,100));
                g2d.fillOval(0, 0, 33, 32);
            } else if (isEnabled() && !model.isPressed()) {
            } 
        }   
    }

    /**
     * Outer 5-pixel LIGHT_GRAY_2 frame around a CardBorder whose base is a 32-pixel GRAY_4 band
     * along the top. constraint is SwingConstants LEFT, CENTER or RIGHT and places the title in
     * that band.
     */
    public static Border createCardBorder(String title, int constraint) {
        return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, Style.LIGHT_GRAY_2), 
            new UiComponentFactory().new CardBorder(BorderFactory.createMatteBorder(32, 0, 0, 0, Style.GRAY_4), title, constraint));
    }

    /**
     * TitledBorder that paints its title with a styled JLabel instead of the default text drawing.
     * The label's GRAY_4 background blends into the card's top band.
     */
    public class CardBorder extends TitledBorder {

        private int constraints;

        public CardBorder(Border border, String title, int constraints) {
            super(border, title);
            this.constraints = constraints;
        }

        public CardBorder(Border border, String title) {
            super(border, title);
            this.constraints = SwingConstants.LEFT;
        }

        
        /**
         * Builds a new label on each paint. It is never added to a container and is only used to
         * measure and paint the title.
         */
        private JLabel getNewLabel() {
            JLabel label = new JLabel(this.getTitle());
            label.setFont(Style.FONT_CARD_TITLE);
            label.setForeground(Color.BLACK);
            label.setBackground(Style.GRAY_4);
            label.setOpaque(true);
            label.setEnabled(true);
            label.setBorder(null);
            return label;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            int borderX, borderY, borderW, borderH;
            int labelX, labelY, labelW, labelH;
            Border border = this.getBorder();
            String title = this.getTitle();
            // With no title only the wrapped border is drawn, so a CardBorder without a title
            // behaves like its inner border.
            if ((title == null) || title.isEmpty()) {
                if (border != null) {
                    border.paintBorder(c, g, x, y, width, height);
                }
                return;
            }
            int edge = 0;
            JLabel label = getNewLabel();
            Dimension size = label.getPreferredSize();
            Insets insets = new Insets(0,0,0,0);
            // Requires the wrapped border to be an AbstractBorder, which the matte border from
            // createCardBorder is; any other type fails this cast.
            AbstractBorder ab = (AbstractBorder)border;
            insets = ab.getBorderInsets(c,insets);
            borderX = x + edge;
            borderY = y + edge;
            borderW = width - edge - edge;
            borderH = height - edge - edge;
            labelX = x;
            labelY = y;
            labelH = size.height;
            // Centres the label in the top inset band. With the 32-pixel band and a 20-pixel
            // label, 16-10 = 6, so the label drops 6 pixels. A label taller than 32, e.g. 40,
            // gives -4, and the border is moved down 4 pixels instead.
            insets.top = edge + (insets.top)/2 - labelH/2;
            if (insets.top < edge) {
                borderY -= insets.top;
                borderH += insets.top;
            } else {
                labelY += insets.top;
            }
            // Adds 5 pixels of horizontal margin. The label width is the space between the
            // margins, capped at the label's preferred width.
            insets.left += edge + 5;
            insets.right += edge + 5;
            labelW = width - insets.left - insets.right;
            if (labelW > size.width) {
                labelW = size.width;
            }
            // CENTER and RIGHT compute labelX from the border width without adding x. Any
            // constraint other than LEFT, RIGHT or CENTER leaves the label at x.
            if (this.constraints == SwingConstants.CENTER) {
                labelX = borderW/2 - size.width/2;
                label.setAlignmentX(Component.CENTER_ALIGNMENT);
            } else if (this.constraints == SwingConstants.RIGHT) {
                labelX = borderW - size.width - insets.right;
                label.setAlignmentX(Component.RIGHT_ALIGNMENT);
            } else if (this.constraints == SwingConstants.LEFT) {
                labelX += insets.left;
                label.setAlignmentX(Component.LEFT_ALIGNMENT);
            }
            border.paintBorder(c,g,borderX,borderY,borderW,borderH);            
            // Translating moves the label's origin to its target spot for painting. Translating
            // back restores the Graphics for the painting that follows.
            g.translate(labelX, labelY);
            label.setSize(labelW, labelH);
            label.paint(g);
            g.translate(-labelX, -labelY);             
        }
    }

    /**
     * Static, so it needs no enclosing factory. The content area is not filled, and opacity lets
     * the background colour chosen during painting show.
     */
    public static class CustomToggleButton extends JToggleButton {
        public CustomToggleButton() {
            super();
            setContentAreaFilled(false);
            setOpaque(true);
        }

        @Override public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Color bg;
            Color fg = Style.BLACK;
            JButton b = new JButton();
            setBorder(b.getBorder());
            if (isEnabled()) {
                if (isSelected()) {
                    bg = Style.LIGHT_BLUE;
                } else {
                    bg = Style.WHITE;
                }
            } else {
                if (isSelected()) {
                    bg = Style.LIGHT_GRAY_2;
                } else {
                    bg = Style.WHITE;
                }
            }
            // The colours are set after super.paintComponent has already painted, so a state
            // change appears on the next repaint, which setBackground requests when the colour
            // differs.
            setBackground(bg);
            setForeground(fg);
        }
    }
}
