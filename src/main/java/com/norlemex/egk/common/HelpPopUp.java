package com.norlemex.egk.common;

import com.norlemex.egk.style.EgkConstraints;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

/**
 * This class is responsible for handling an information pop up which is seen on
 * the UI. The card shown in the pop up is selected by the {@link HelpWindow}
 * passed to {@link #startPopup(HelpWindow)}. The logic to populate the
 * components in the pop up is written within the class
 *
 */
public class HelpPopUp extends JDialog {

	/** The panel pop up. */
	private JPanel panelPopUp;

	/** The panel body. */
	private JPanel panelBody;

	/**
	 * One scroll pane per help card; each is built once in createBodyPanel and stays for the life
	 * of the dialog.
	 */
	private JScrollPane dashboardHelpPane;
	private JScrollPane	settingsHelpPane;
	private JScrollPane	testingHelpPane;
	private JScrollPane	gripHelpPane;
	private JScrollPane	positionHelpPane;
	private JScrollPane	acknowledgeHelpPane;
	private JScrollPane	stopHelpPane;
	private JScrollPane	releaseHelpPane;
	
	/**
	 * Its only listener disposes the dialog.
	 */
	private JButton btnClose;

	/**
	 * The help window. This is used by this class to decide which card is to be
	 * drawn on the UI
	 */
	public static enum HelpWindow {

		/** The dashboard tab */
		DASHBOARD,
		/** The settings tab */
		SETTINGS,
		/** The testing tab */
		TESTING,
		/** The about tab */
		ABOUT,
		/** The grip tab */
		GRIP,
		/** The position tab */
		POSITION,
		/** The acknowledge tab*/
		ACKNOWLEDGE,
		/** The stop tab */
		STOP,
		/** The release tab */
		RELEASE
	}

	/**
	 * Instantiates a new help pop up, populates the
	 * {@link #panelBody card layout} with all help cards and updates its size
	 * and position
	 *
	 * @param parent the parent component (not used)
	 */
	public HelpPopUp(JComponent parent) {

		// All help files are read and every card is built here, so constructing the pop up does
		// the file I/O for all eight cards.
		this.initComponent();

	}

	/**
	 * This method shows the card of the given help window and makes the pop up
	 * visible
	 */
	public void startPopup(HelpWindow window) {
		// The card is switched right away, before the dialog becomes visible.
		this.showBodyCard(window);

		// Focus and visibility are deferred to the event dispatch thread, so this method returns
		// before the dialog is shown.
		SwingUtilities.invokeLater(() -> {
			requestFocus();
			setVisible(true);

		});
	}

	/**
	 * This method shows the card of the given help window in the body card
	 * layout
	 */
	public void showBodyCard(HelpWindow card) {

		// Card names are the enum constant names, matching the keys used in createBodyPanel.
		CardLayout cards = (CardLayout) panelBody.getLayout();
		// No card is registered for ABOUT, so CardLayout keeps the current card when ABOUT is
		// passed.
		cards.show(panelBody, card.toString());
	}

	/**
	 * This method sets the pop up specific data such as
	 * {@link #setPreferredSize(java.awt.Dimension)}
	 * {@link #setFocusable(boolean)} and {@link #setResizable(boolean)}
	 */
	private void initComponent() {
		panelPopUp = new JPanel();
		panelPopUp.setLayout(new MigLayout("fill", "0[]0",
				"0[][]0"));
		Border border = UiComponentFactory.createCardBorder("Help", TitledBorder.DEFAULT_JUSTIFICATION);
		panelPopUp.setBorder(border);

		// Closing the window disposes the dialog, just as the Close button does.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.add(panelPopUp);
		// The same size from EgkConstraints is set as preferred, current and maximum size, and
		// resizing is turned off, so the dialog keeps this one size.
		this.setPreferredSize(EgkConstraints.helpPopupSize());
		this.setSize(EgkConstraints.helpPopupSize());
		this.setMaximumSize(EgkConstraints.helpPopupSize());
		this.setFocusable(true);
		this.setResizable(false);
		// Packing happens before the body and button panels are added, so the size used below
		// comes from the empty panel.
		this.pack();

		panelPopUp.add(createBodyPanel(), "cell 0 0, grow");

		panelPopUp.add(createButtonPanel(), "cell 0 1, grow");

		// Centres the dialog on the screen. It uses half the screen size minus half the panel
		// size; for example, a 1280 x 800 screen and an 800 x 600 panel give a location of (240,
		// 100).
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation(dim.width / 2 - panelPopUp.getSize().width / 2,
				dim.height / 2 - panelPopUp.getSize().height / 2);
	}

	/**
	 * This method creates the CardLayout for the {@link HelpWindow} cards and
	 * adds the cards to it.
	 *
	 * @return the j panel
	 */
	private JPanel createBodyPanel() {

		panelBody = new JPanel();
		panelBody.setLayout(new CardLayout());

		dashboardHelpPane = this.createDashboardHelpPane();
		settingsHelpPane = this.createSettingsHelpPane();
		testingHelpPane = this.createTestingHelpPane();
		gripHelpPane = this.createGripHelpPane();
		positionHelpPane = this.createPositionHelpPane();
		acknowledgeHelpPane = this.createAcknowledgeHelpPane();
		stopHelpPane = this.createStopHelpPane();
		releaseHelpPane = this.createReleaseHelpPane();
		
		// Each card is registered under HelpWindow.toString(), which is the name that showBodyCard
		// looks up.
		panelBody.add(dashboardHelpPane, HelpWindow.DASHBOARD.toString());
		panelBody.add(settingsHelpPane, HelpWindow.SETTINGS.toString());
		panelBody.add(testingHelpPane, HelpWindow.TESTING.toString());
		panelBody.add(gripHelpPane, HelpWindow.GRIP.toString());
		panelBody.add(positionHelpPane, HelpWindow.POSITION.toString());
		panelBody.add(acknowledgeHelpPane, HelpWindow.ACKNOWLEDGE.toString());
		panelBody.add(stopHelpPane, HelpWindow.STOP.toString());
		panelBody.add(releaseHelpPane, HelpWindow.RELEASE.toString());

		return panelBody;
	}

	/**
	 * This method creates the button Panel of the pop up window
	 *
	 * @return the j panel
	 */
	private JPanel createButtonPanel() {

		JPanel panelButton = new JPanel();

		btnClose = new JButton("Close");
		btnClose.addActionListener(e -> {
			dispose();
		});

		// The constraint "cell 2 0" is a MigLayout constraint, but panelButton uses the JPanel
		// default layout.
		panelButton.add(btnClose, "cell 2 0");

		return panelButton;
	}

	
	/*
	 * method for Dashboard help tab
	 */
	private JScrollPane createDashboardHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		// readHelpFile returns an empty string when reading fails, and the pane is then created
		// with no text.
		String content = ReadHelp.readHelpFile(ReadHelp.DASHBOARD_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		txtHelp.setPreferredSize(new Dimension(800, 500));
		txtHelp.setText(content);

		HTMLDocument doc = (HTMLDocument) txtHelp.getDocument();
		// The dashboard help HTML has an element with the id header_id_1 that is swapped for the
		// image below.
		Element headerElement = doc.getElement("header_id_1");

		// replace the header placeholder with the bundled dashboard image
		String htmlInnerString = new StringBuilder("<img id=\"header_id_1\" src=\"")
				.append(ReadHelp.class.getResource("/com/norlemex/egk/img/InfoDashboardTab.png").toString())
				.append("\" width=\"812\" height=\"376\"/>").toString();
		try {
			// Replacing the element's outer HTML keeps the id, so the new img element still
			// carries header_id_1. Failures are swallowed, and the text then stays as it was
			// loaded.
			doc.setOuterHTML(headerElement, htmlInnerString);
		} catch (BadLocationException | IOException e) {

		}

		// Cell 1 of this layout holds the text pane; the panel around it centres the content with
		// growing columns and rows on each side.
		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		// Scrolls back to the top after the layout is done, since setting the text can move the
		// scroll position.
		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}
	
	/*
	 * method for Settings help tab
	 */
	private JScrollPane createSettingsHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		String content = ReadHelp.readHelpFile(ReadHelp.SETTINGS_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		// This pane is 1000 pixels wide, while the dashboard pane is 800 pixels wide to fit its
		// 812-pixel image.
		txtHelp.setPreferredSize(new Dimension(1000, 500));
		txtHelp.setText(content);

		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}

	/*
	 * method for Testing help tab
	 */
	private JScrollPane createTestingHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		String content = ReadHelp.readHelpFile(ReadHelp.TESTING_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		txtHelp.setPreferredSize(new Dimension(1000, 500));
		txtHelp.setText(content);

		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}

	/*
	 * method for Grip help tab
	 */
	private JScrollPane createGripHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		String content = ReadHelp.readHelpFile(ReadHelp.GRIP_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		txtHelp.setPreferredSize(new Dimension(1000, 500));
		txtHelp.setText(content);

		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}
	
	/*
	 * method for Position help tab
	 */
	private JScrollPane createPositionHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		String content = ReadHelp.readHelpFile(ReadHelp.POSITION_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		txtHelp.setPreferredSize(new Dimension(1000, 500));
		txtHelp.setText(content);

		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}
	
	/*
	 * method for Acknowledge help tab
	 */
	private JScrollPane createAcknowledgeHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		String content = ReadHelp.readHelpFile(ReadHelp.ACKNOWLEDGE_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		txtHelp.setPreferredSize(new Dimension(1000, 500));
		txtHelp.setText(content);

		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}
	
	/*
	 * method for Stop help tab
	 */
	private JScrollPane createStopHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		String content = ReadHelp.readHelpFile(ReadHelp.STOP_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		txtHelp.setPreferredSize(new Dimension(1000, 500));
		txtHelp.setText(content);

		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}
	
	/*
	 * method for Release help tab
	 */
	private JScrollPane createReleaseHelpPane() {
		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("", "[grow][][grow]", "[grow][][grow]"));

		String content = ReadHelp.readHelpFile(ReadHelp.RELEASE_HELP);

		JTextPane txtHelp = new JTextPane();
		txtHelp.setContentType("text/html");
		txtHelp.setEditable(false);
		txtHelp.setPreferredSize(new Dimension(1000, 500));
		txtHelp.setText(content);

		JPanel top = new JPanel(new MigLayout("", "[center][center]", "[center]"));
		top.add(txtHelp, "cell 1 0");
		panel.add(top, "cell 1 1, grow");

		JScrollPane scrollPane = new JScrollPane(panel);

		SwingUtilities.invokeLater(() -> {
			scrollPane.getVerticalScrollBar().setValue(0);
		});

		return scrollPane;
	}
	


}
