package com.norlemex.egk.installation.bodycards;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.PluginDescription;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;

import java.awt.Font;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AboutPanel extends JPanel {

    /**
     * Shared by every instance and read only by createDescriptionPanel and createQrPanel.
     */
    private static PluginDescription description = PluginDescription.getInstance();

    /**
     * Used only to read the platform version shown in the description section.
     */
    private EgkInstallationNodeContribution contribution;
    /**
     * Supplies the license texts passed to each entry built in createLicenseScrollPanel.
     */
    private Licenses license;

    public AboutPanel(EgkInstallationNodeContribution contribution) {
        this.contribution = contribution;
        this.license = new Licenses();
        // Rows are a plain row, a centered body row and a license row fixed at 210 pixels after a
        // 5-pixel gap. The header is docked north, outside the cell grid, so row 0 stays empty and
        // body and licenses take cells 0 1 and 0 2.
        setLayout(new MigLayout("fillx", "[grow]", "[][center]5[210]"));
        add(createHeaderPanel(), "dock north");
        add(createBodyPanel(), "cell 0 1");
        add(createLicensePanel(), "cell 0 2");
    }

    private JPanel createLicensePanel() {
        JPanel licensePanel = new JPanel();
        licensePanel.setLayout(new MigLayout("fillx", "30[left]8",  "[][]"));

        JLabel licenseLabel = new JLabel("Open Source Licenses:");
        // Bold 16-point heading that keeps this panel's font family, looked up for the default
        // locale.
        licenseLabel.setFont(new Font(this.getFont().getFontName(this.getDefaultLocale()), Font.BOLD, 16));

        licensePanel.add(licenseLabel, "cell 0 0");
        // The MigLayout width form min:pref:max with only the middle value given sets a preferred
        // width of 820 pixels and leaves min and max unset.
        licensePanel.add(createLicenseScrollPanel(), "cell 0 1, width :820:");

        return licensePanel;
    }

    private JScrollPane createLicenseScrollPanel()
    {
        JPanel licensePanel = new JPanel();
        // One row constraint per license entry added below; a new entry also needs the next cell
        // index.
        licensePanel.setLayout(new MigLayout("fillx", "0[center]0", "[][][][][][]"));

        // The two MigLayout modules share one license text field, and so do the two slf4j modules.
        licensePanel.add(createLicense("jSerialComm", "Alex Porter", "2.9.2", "Apache-2.0", license.jSerialComm_Apache20), "cell 0 0");
        licensePanel.add(createLicense("miglayout-core", "Sam Lindqvist", "5.3", "BSD", license.mig_BSD), "cell 0 1");
        licensePanel.add(createLicense("miglayout-swing", "Sam Lindqvist", "5.3", "BSD", license.mig_BSD), "cell 0 2");
        licensePanel.add(createLicense("slf4j-api", "Robin Ashby", "2.0.6", "MIT", license.slf4j_MIT), "cell 0 3");
        licensePanel.add(createLicense("slf4j-simple", "Robin Ashby", "2.0.6", "MIT", license.slf4j_MIT), "cell 0 4");
        licensePanel.add(createLicense("org.osgi.core", "Jordan Meyer", "4.3.0", "Apache-2.0", license.osgi_Apache20), "cell 0 5");

        JScrollPane scrollPane = new JScrollPane(licensePanel);
        return scrollPane;
    }

    private JPanel createLicense(String externalResource, String author, String version, String licenseType, String licenseText)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("fillx", "0[center]0", "[][][][][]"));

        panel.add(new JLabel("Name: " + externalResource), "cell 0 0");
        panel.add(new JLabel("Author: " + author), "cell 0 1");
        panel.add(new JLabel("Version: " + version), "cell 0 2");
        panel.add(new JLabel("License: " + licenseType), "cell 0 3");
        // Putting the text in an HTML paragraph 600 pixels wide makes the JLabel wrap long license
        // text over several lines instead of one very wide line.
        panel.add(new JLabel("<html><p style=\"width:600px\">" + licenseText + "</p></html>"), "cell 0 4");

        return panel;
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel();
        // The growing column 0 pushes the logo in column 1 to the right edge, 17 pixels in; the
        // row is 70 pixels high under a 2-pixel top inset.
        panel.setLayout(new MigLayout("fillx", "0[grow]0[]17", "2[70]"));
        JLabel eastImg = new JLabel(EgkImages.getInstance().getInstallationNodeLogo());
        panel.add(eastImg, "cell 1 0");
        return panel;
    }

    private JPanel createBodyPanel() {
        JPanel panel = new JPanel(new MigLayout("fillx", "14[]", "[]10[]15[]"));
        panel.add(createTitlePanel(), "cell 1 0");
        panel.add(createDescriptionPanel(), "cell 1 1");
        panel.add(createQrPanel(), "cell 1 2");
        return panel;
    }

    private JPanel createTitlePanel() {
        JPanel panel = new JPanel(new MigLayout("", "2[]", "[]"));
        JLabel lblTitle = new JLabel("SCHUNK EGU/EGK/EZU URCap Details");
        // Keeps the label's default font family and changes only the style and size, to bold 24
        // point.
        Font font = new Font(lblTitle.getFont().getFontName(), Font.BOLD, 24);
        lblTitle.setFont(font);
        panel.add(lblTitle, "cell 0 0");
        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = new JPanel(new MigLayout("", "2[]", "[][][][][]"));

        // Each label formats a single value with Locale.ROOT, so the text does not depend on the
        // user's locale.
        JLabel lblPolyscopeVersion = new JLabel(String.format(Locale.ROOT, "Polyscope Version: %s", contribution.getPolyscopeVersion()));
        JLabel lblUrCapVersion = new JLabel(String.format(Locale.ROOT, "URCap Version: %s", description.getBundleHeader(PluginDescription.BundleHeaderType.VERSION)));
        JLabel lblDeveloper = new JLabel(String.format(Locale.ROOT, "Developer: %s", description.getBundleHeader(PluginDescription.BundleHeaderType.VENDOR)));
        JLabel lblContactInfo = new JLabel(String.format(Locale.ROOT, "Contact Info: %s", description.getBundleHeader(PluginDescription.BundleHeaderType.CONTACT_ADDRESS)));
        JLabel lblDescription = new JLabel(String.format(Locale.ROOT, "Description: %s", description.getBundleHeader(PluginDescription.BundleHeaderType.DESCRIPTION)));

        panel.add(lblPolyscopeVersion, "cell 0 0");
        panel.add(lblUrCapVersion, "cell 0 1");
        panel.add(lblDeveloper, "cell 0 2");
        panel.add(lblContactInfo, "cell 0 3");
        panel.add(lblDescription, "cell 0 4");

        return panel;
    }

    private JPanel createQrPanel() {
        JPanel panel = new JPanel(new MigLayout("", "10[]", "[]"));

        JLabel lblInfo = UiComponentFactory.createMultiLineLabel(
                "Visit vendor.example to get the latest URCap and instruction manuals and further information on how to use your product(s). ",
                400
        );
        JLabel lblCopyright = UiComponentFactory.createMultiLineLabel(String.format(Locale.ROOT, "%s", description.getBundleHeader(PluginDescription.BundleHeaderType.COPYRIGHT)), 400);

        // Docked west, the QR image sits to the left of the two text rows in cells 0 0 and 0 1.
        panel.add(new JLabel(EgkImages.getInstance().getQrCode()), "dock west");
        panel.add(lblInfo, "cell 0 0");
        panel.add(lblCopyright, "cell 0 1");
        return panel;
    }
}
