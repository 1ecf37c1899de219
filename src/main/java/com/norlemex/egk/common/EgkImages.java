package com.norlemex.egk.common;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * This class contains {@link ImageIcon} object which are used in the different
 * gui nodes.
 */
public class EgkImages {
	/** The instance. */
	static EgkImages instance = null;

	/**
	 * Private constructor, use {@link #getInstance()}.
	 */
	private EgkImages() {

	}

	/**
	 * Gets the single instance of EgkImages.
	 *
	 * @return single instance of EgkImages
	 */
	public static EgkImages getInstance() {
		// Lazily creates the one instance on first call, so every image below is loaded and scaled
		// when getInstance is first used rather than at class load.
		if (instance == null)
			instance = new EgkImages();
		// Every caller receives the same instance, so the returned icons are shared between all
		// gui nodes.
		return instance;
	}

	/** The temp gripper image. */
	private final ImageIcon tempGripperImage = UiComponentFactory.createImageIcon(
			"/com/norlemex/egk/img/temp-gripper-img.png", 97, 95, Image.SCALE_SMOOTH);

	/** The egk 25 gripper image. */
	private final ImageIcon egk25GripperImage = UiComponentFactory
			.createImageIconWithFixedHeight("/com/norlemex/egk/img/egk-25-gripper.png", 100, Image.SCALE_SMOOTH);

	/** The egu 50 gripper image. */
	private final ImageIcon egu50GripperImage = UiComponentFactory
			.createImageIconWithFixedHeight("/com/norlemex/egk/img/egu-50-gripper.png", 100, Image.SCALE_SMOOTH);

	/** The ezu gripper image. */
	private final ImageIcon ezuGripperImage = UiComponentFactory.createImageIconWithFixedHeight(
			"/com/norlemex/egk/img/ezu-gripper.png", 100, Image.SCALE_SMOOTH);

	/** The default image. */
	private final ImageIcon defaultImage = UiComponentFactory.createImageIconWithFixedHeight(
			"/com/norlemex/egk/img/unsupportedGripper.png", 100, Image.SCALE_SMOOTH);

	/** The download QR code image. */
	private ImageIcon downloadQrCodeImage = UiComponentFactory.createImageIcon("/com/norlemex/egk/img/schunk-download-QR.png", 100, 100,
			Image.SCALE_SMOOTH);

	/** The program node logo. */
	private final ImageIcon programNodeLogo = UiComponentFactory.createImageIcon("/com/norlemex/egk/img/schunk-logo-250.png", 167, 42,
			Image.SCALE_SMOOTH);
	/** The installation node logo. */
	private final ImageIcon installationNodeLogo = UiComponentFactory.createImageIcon("/com/norlemex/egk/img/schunk-logo-250.png", 167,
			42, Image.SCALE_SMOOTH);

	/** The carrot right. */
	private final ImageIcon carrotRight = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/carrot_right.png", 12, 20,
			Image.SCALE_SMOOTH);

	/** The dashboard icon. */
	private final ImageIcon dashboard = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/dashboard.png", 20,
			20, Image.SCALE_SMOOTH);

	/** The grip outer icon. */
	private final ImageIcon gripOuter = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/GripOutside.png", 49,
			49, Image.SCALE_SMOOTH);

	/** The grip inner icon. */
	private final ImageIcon gripInner = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/GripInside.png", 49, 49,
			Image.SCALE_SMOOTH);

	/** The release outer icon. */
	private final ImageIcon releaseOuter = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/GripInside.png", 49,
			49, Image.SCALE_SMOOTH);

	/** The release inner icon. */
	private final ImageIcon releaseInner = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/GripOutside.png", 49,
			49, Image.SCALE_SMOOTH);

	/** The warning icon. */
	private final ImageIcon warningIcon = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/warning_icon.png", 38,
			38, Image.SCALE_SMOOTH);

	/** The information icon. */
	private final ImageIcon informationIcon = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Info.png", 38,
			38, Image.SCALE_SMOOTH);

	/** The home icon. */
	private final ImageIcon home = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Home.png", 20, 20,
			Image.SCALE_SMOOTH);

	/** The settings icon. */
	private final ImageIcon settings = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Settings.png", 20, 20,
			Image.SCALE_SMOOTH);

	/** The testing icon. */
	private final ImageIcon testing = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Testing.png", 20, 20,
			Image.SCALE_SMOOTH);

	/** The info icon. */
	private final ImageIcon info = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Info.png", 20, 20,
			Image.SCALE_SMOOTH);

	
	/** The inform icon. */
	private final ImageIcon informIcon = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Inform.png", 38,
			38, Image.SCALE_SMOOTH);
	
	/** The Scan icon. */
	private final ImageIcon scanIcon = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Scan.png", 38,
			38, Image.SCALE_SMOOTH);
	
	/** The HELP icon. */
	private final ImageIcon helpIcon = UiComponentFactory.createImageIcon("/com/norlemex/egk/icons/Help.png", 38,
			38, Image.SCALE_SMOOTH);
	
	/** The toolbar-logo icon. */
	private final ImageIcon toolbarLogo = UiComponentFactory.createImageIcon("/com/norlemex/egk/img/SCHUNK_Logo_UR_Plugin_89px_glyph.png", 28,
			29, Image.SCALE_SMOOTH);
	
	/**
	 * Gets the temp gripper image.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getTempGripperImage() {
		// The temp gripper image is scaled to exactly 97 x 95 pixels.
		return tempGripperImage;
	}

	/**
	 * Gets the egk gripper image.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getEgkGripperImage() {
		// Returns the image loaded from egk-25-gripper.png, scaled with
		// createImageIconWithFixedHeight at a height of 100.
		return egk25GripperImage;
	}

	/**
	 * Gets the egu gripper image.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getEguGripperImage() {
		// Returns the image loaded from egu-50-gripper.png, scaled with
		// createImageIconWithFixedHeight at a height of 100.
		return egu50GripperImage;
	}

	/**
	 * Gets the ezu gripper image.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getEzuGripperImage() {
		// The ezu gripper image is scaled with createImageIconWithFixedHeight at a height of 100,
		// like the other gripper images.
		return ezuGripperImage;
	}

	/**
	 * Gets the default image.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getDefaultImage() {
		// Loaded from unsupportedGripper.png at the same fixed height of 100 as the gripper
		// images.
		return defaultImage;
	}

	/**
	 * Gets the program node logo.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getProgramNodeLogo() {
		// This icon and the installation node logo are two separate icons loaded from the same
		// file at 167 x 42.
		return this.programNodeLogo;
	}

	/**
	 * Gets the installation node logo.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getInstallationNodeLogo() {
		// This is a separate icon object from the program node logo, although both come from the
		// same file and size.
		return this.installationNodeLogo;
	}

	/**
	 * Gets the carrot right.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getCarrotRight() {
		return carrotRight;
	}

	/**
	 * Gets the dashboard icon.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getDashboardIcon() {
		return dashboard;
	}

	/**
	 * Gets the grip outer icon.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getGripOuterIcon() {
		return gripOuter;
	}

	/**
	 * Gets the grip inner icon.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getGripInnerIcon() {
		return gripInner;
	}

	/**
	 * Gets the release outer icon.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getReleaseOuterIcon() {
		// Loaded from GripInside.png, which is the same file as the grip inner icon.
		return releaseOuter;
	}

	/**
	 * Gets the release inner icon.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getReleaseInnerIcon() {
		// Loaded from GripOutside.png, which is the same file as the grip outer icon.
		return releaseInner;
	}

	/**
	 * Gets the warning icon.
	 *
	 * @return the warning icon
	 */
	public ImageIcon getWarningIcon() {
		return warningIcon;
	}

	/**
	 * Gets the information icon.
	 *
	 * @return the information icon
	 */
	public ImageIcon getInformationIcon() {
		// Uses Info.png at 38 x 38; getInfoIcon returns the same file at 20 x 20.
		return informationIcon;
	}

	/**
	 * Gets the home icon.
	 *
	 * @return the home icon
	 */
	public ImageIcon getHomeIcon() {
		return home;
	}

	/**
	 * Gets the settings icon.
	 *
	 * @return the settings icon
	 */
	public ImageIcon getSettingsIcon() {
		return settings;
	}

	/**
	 * Gets the testing icon.
	 *
	 * @return the testing icon
	 */
	public ImageIcon getTestingIcon() {
		return this.testing;
	}

	/**
	 * Gets the info icon.
	 *
	 * @return the info icon
	 */
	public ImageIcon getInfoIcon() {
		// Uses Info.png at 20 x 20, the toolbar size shared with the home, settings and testing
		// icons.
		return this.info;
	}

	/**
	 * Gets the brake icon (the inform icon).
	 *
	 * @return the inform icon
	 */
	public ImageIcon getBrakeIcon() {
		// The field behind this getter is informIcon, loaded from Inform.png at 38 x 38.
		return informIcon;
	}
	
	/**
	 * Gets Scan icon.
	 *
	 * @return the scan icon
	 */
	public ImageIcon getScanIcon() {
		return scanIcon;
	}
	
	/**
	 * Gets HELP icon.
	 *
	 * @return the help icon
	 */
	public ImageIcon getHelpIcon() {
		return helpIcon;
	}
	
	/**
	 * Gets the download QR code image.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getQrCode() {
		// The QR code field is the only image field that is not final.
		return downloadQrCodeImage;
	}
	
	/**
	 * Gets the toolbar-logo icon.
	 *
	 * @return the {@link ImageIcon} object
	 */
	public ImageIcon getToolbarLogo() {
		return toolbarLogo;
	}
}
