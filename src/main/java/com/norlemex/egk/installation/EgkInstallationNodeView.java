/*
 * Builds the installation screen as a left column of four navigation toggle buttons beside a
 * card-layout body holding dashboard, settings, testing and about panels. buildUI must run before
 * any other method, because it creates the panels and buttons that showBodyCard, updateComponent
 * and configurationChanged use, and those fields stay null until then. Each button shows a card
 * chosen by its Navigation constant's name, and a ButtonGroup keeps one button selected at a time.
 * Refresh and configuration calls from the contribution go to the settings and testing panels, and
 * the settings and testing buttons are disabled while the gripper manager is empty.
 */
package com.norlemex.egk.installation;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.UiComponentFactory;
import com.norlemex.egk.installation.bodycards.AboutPanel;
import com.norlemex.egk.installation.bodycards.DashboardPanel;
import com.norlemex.egk.installation.bodycards.SettingsPanel;
import com.norlemex.egk.installation.bodycards.TestingPanel;
import com.norlemex.egk.style.Style;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;

import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the framework view and also receives contribution refreshes and configuration changes.
 */
public class EgkInstallationNodeView implements SwingInstallationNodeView<EgkInstallationNodeContribution>, UpdatableComponent<EgkInstallationNodeContribution>, UpdatableConfiguration<EgkInstallationNodeContribution> {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Constant names double as the CardLayout keys registered in createBodyPanel, so any new
     * constant needs a matching panelBody.add before showBodyCard can show it.
     */
    public static enum Navigation {
        DASHBOARD, SETTINGS, TESTING, ABOUT
    };

    /**
     * Assigned in buildUI through its helpers; each of these fields is null until then.
     */
    private JPanel panelBody;
    private JPanel navigationPanel;
    private DashboardPanel dashboard;
    private SettingsPanel settings;
    private TestingPanel testing;
    private AboutPanel about;
    /**
     * Kept as fields, unlike the dashboard and about buttons, because only these two are enabled
     * or disabled later.
     */
    private UiComponentFactory.CustomToggleButton btnSettings;
    private UiComponentFactory.CustomToggleButton btnTesting;

    public EgkInstallationNodeView(ViewAPIProvider apiProvider) {
    }

    @Override
    public void buildUI(JPanel panel, EgkInstallationNodeContribution contribution) {
        System.out.println("Installation Node View: buildUI()");
        // MigLayout: fill the panel, two columns with a 4-pixel lead gap and no other gaps, and
        // one row with no insets; the navigation column takes cell 0 and the body takes cell 1.
        panel.setLayout(new MigLayout("fill", "4[]0[]0", "0[]0"));

        panel.add(createNavigationPanel(), "cell 0 0, grow");
        panel.add(createBodyPanel(contribution), "cell 1 0, grow");
    }

    private JPanel createNavigationPanel() {
        navigationPanel = new JPanel();
        // flowy stacks the buttons vertically and aligny centre centres them; hidemode 3 lets
        // hidden buttons take no space. The 2-pixel right-side matte border divides the column
        // from the body.
        navigationPanel.setLayout(new MigLayout("aligny center ,flowy, hidemode 3", "13[]5", ""));
        navigationPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 2, Style.UR_BLUE));

        UiComponentFactory.CustomToggleButton btnDashBoard = new UiComponentFactory.CustomToggleButton();
        btnDashBoard.setLayout(new MigLayout("", "0[][]0", "0[]0"));
        btnDashBoard.add(new JLabel("Dashboard", SwingConstants.CENTER), "cell 1 0");
        // The icon goes in cell 0 and the text in cell 1, so the icon sits left of the label even
        // though it is added second.
        btnDashBoard.add(new JLabel(EgkImages.getInstance().getHomeIcon()), "cell 0 0");
        btnDashBoard.addActionListener(e -> {
            logger.info("btnDashboard Action event: Switching to Dashboard view");
            showBodyCard(Navigation.DASHBOARD);
        });

        btnSettings = new UiComponentFactory.CustomToggleButton();
        btnSettings.setLayout(new MigLayout("", "0[][]0", "0[]0"));
        btnSettings.add(new JLabel("Settings", SwingConstants.CENTER), "cell 1 0");
        btnSettings.add(new JLabel(EgkImages.getInstance().getSettingsIcon()), "cell 0 0");
        btnSettings.addActionListener(e -> {
            logger.info("btnSettings Action event: Switching to Settings view");
            showBodyCard(Navigation.SETTINGS);
        });

        btnTesting = new UiComponentFactory.CustomToggleButton();
        btnTesting.setLayout(new MigLayout("", "0[][]0", "0[]0"));
        btnTesting.add(new JLabel("Testing", SwingConstants.CENTER), "cell 1 0");
        btnTesting.add(new JLabel(EgkImages.getInstance().getTestingIcon()), "cell 0 0");
        btnTesting.addActionListener(e -> {
            logger.info("btnTesting Action event: Switching to Testing view");
            showBodyCard(Navigation.TESTING);
        });

        UiComponentFactory.CustomToggleButton btnAbout = new UiComponentFactory.CustomToggleButton();
        btnAbout.setLayout(new MigLayout("", "0[][]0", "0[]0"));
        btnAbout.add(new JLabel("About", SwingConstants.CENTER), "cell 1 0");
        btnAbout.add(new JLabel(EgkImages.getInstance().getInfoIcon()), "cell 0 0");
        btnAbout.addActionListener(e -> {
            logger.info("btnAbout Action event: Switching to About view");
            showBodyCard(Navigation.ABOUT);
        });

        // One shared preferred size of 155 by 33 pixels gives all four buttons the same footprint
        // in the column.
        Dimension buttonSize = new Dimension(155,33);
        btnDashBoard.setPreferredSize(buttonSize);
        btnSettings.setPreferredSize(buttonSize);
        btnTesting.setPreferredSize(buttonSize);
        btnAbout.setPreferredSize(buttonSize);

        // Starts selected so that it matches the dashboard card that createBodyPanel shows first.
        btnDashBoard.setSelected(true);

        // Grouping makes the toggles mutually exclusive, so selecting one clears the one selected
        // before.
        ButtonGroup bg = new ButtonGroup();
        bg.add(btnDashBoard);
        bg.add(btnSettings);
        bg.add(btnTesting);
        bg.add(btnAbout);

        navigationPanel.add(btnDashBoard, "");
        navigationPanel.add(btnSettings, "");
        navigationPanel.add(btnTesting, "");
        navigationPanel.add(btnAbout, "");

        return navigationPanel;
    }

    /**
     * Each panel gets the contribution when it is built. Cards are added under
     * Navigation.toString(), which is the constant name, and showBodyCard looks them up by that
     * same key.
     */
    private JPanel createBodyPanel(EgkInstallationNodeContribution contribution) {
        panelBody = new JPanel();
        panelBody.setLayout(new CardLayout());

        dashboard = new DashboardPanel(contribution);
        settings = new SettingsPanel(contribution);
        testing = new TestingPanel(contribution);
        about = new AboutPanel(contribution);

        panelBody.add(dashboard, Navigation.DASHBOARD.toString());
        panelBody.add(settings, Navigation.SETTINGS.toString());
        panelBody.add(testing, Navigation.TESTING.toString());
        panelBody.add(about, Navigation.ABOUT.toString());
        // Shows the dashboard explicitly so the body agrees with the preselected navigation
        // button.
        showBodyCard(Navigation.DASHBOARD);

        return panelBody;
    }

    /**
     * Needs createBodyPanel to have run, because panelBody is null before buildUI. The cast holds
     * because panelBody is only ever given a CardLayout.
     */
    public void showBodyCard(Navigation card) {
        CardLayout cards = (CardLayout) panelBody.getLayout();
        cards.show(panelBody, card.toString());
    }

    /**
     * Returns null until buildUI has built the panels.
     */
    public DashboardPanel getDashboardPanel() {
        return dashboard;
    }

    /**
     * Only the settings and testing panels are refreshed; the dashboard and about panels are not
     * touched here.
     */
    @Override
    public void updateComponent(EgkInstallationNodeContribution contribution) {
        settings.updateComponent(contribution);
        testing.updateComponent(contribution);
    }

    /**
     * Enabling the buttons is queued on the Swing event thread, while the panel calls below run at
     * once on the caller's thread, so the panels can see a change before the buttons do. With zero
     * grippers both buttons are greyed out, but whichever card is showing stays visible.
     */
    @Override
    public void configurationChanged(EgkInstallationNodeContribution configuration) {
        SwingUtilities.invokeLater(() -> {
            if (configuration.getGripperManager().size() == 0) {
                btnSettings.setEnabled(false);
                btnTesting.setEnabled(false);
            } else {
                btnSettings.setEnabled(true);
                btnTesting.setEnabled(true);
            }
        });

        settings.configurationChanged(configuration);
        testing.configurationChanged(configuration);
    }

    /**
     * Enables or disables both buttons together apart from configuration changes; the work is
     * queued on the event thread, so it can be called from a non-Swing thread.
     */
    public void enableSettingsAndTesting(boolean enable) {
        SwingUtilities.invokeLater(() -> {
            btnSettings.setEnabled(enable);
            btnTesting.setEnabled(enable);
        });
    }
}
