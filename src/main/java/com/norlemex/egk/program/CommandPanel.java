package com.norlemex.egk.program;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.program.node.NodeCard;
import com.norlemex.egk.program.node.NoneNodeCard;
import com.norlemex.egk.program.node.acknowledge.AcknowledgeNodeCard;
import com.norlemex.egk.program.node.grip.GripNodeCard;
import com.norlemex.egk.program.node.position.PositionNodeCard;
import com.norlemex.egk.program.node.release.ReleaseNodeCard;
import com.norlemex.egk.program.node.stop.StopNodeCard;
import com.ur.urcap.api.contribution.ContributionProvider;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Holds one card per Command in a CardLayout and a title bar whose button asks the contribution to
 * change the command.
 */
public class CommandPanel extends JPanel implements CommandContainer {

	/********************************
	 * Private Variables
	 ********************************/
	private JLabel lblCommandTitle;
	private JPanel nodeCardsPanel;
	
	private ContributionProvider<EgkProgramNodeContribution> provider;
	
	private GripNodeCard gripNodeCard;
	private AcknowledgeNodeCard acknowledgeNodeCard;
	private ReleaseNodeCard releaseNodeCard;
	private PositionNodeCard positionNodeCard;
	private StopNodeCard stopNodeCard;
	private NoneNodeCard noneNodeCard;
	
	/**
	 * Each node card gets the provider so it can reach the current contribution later rather than
	 * holding one instance.
	 */
	public CommandPanel(final ContributionProvider<EgkProgramNodeContribution> provider) {
		
		this.provider = provider;
		
		// All cards must exist before createNodeCardsPanel runs, since it adds them to the card
		// panel.
		noneNodeCard = new NoneNodeCard();
		gripNodeCard = new GripNodeCard(provider);
		acknowledgeNodeCard = new AcknowledgeNodeCard(provider);
		releaseNodeCard = new ReleaseNodeCard(provider);
		positionNodeCard = new PositionNodeCard(provider);
		stopNodeCard = new StopNodeCard(provider);
				
		/******************************
		 * Format visual area of node card.
		 ******************************/
		this.setLayout(new MigLayout("fillx", "0[grow]0", "0[385!]0"));
		// The title bar is created first so lblCommandTitle exists before updateCommand can set
		// its text.
		this.add(createCommandTopPanel(), "dock north");
		//Initialize nodeCardsPanel AFTER the node cards have been initialized;
		//the none node card is shown by default
		nodeCardsPanel = createNodeCardsPanel(Command.NONE);
		this.add(nodeCardsPanel, "cell 0 0, growx");
	}
	
	@Override
	public void updateCommand(final Command newCommand) {
		
		// Title and visible card are changed together; revalidate and repaint make Swing lay out
		// and draw the newly shown card.
		changeTitle(newCommand);
		changeShownNodeCard(newCommand);
		this.revalidate();
		this.repaint();
	}

	@Override
	public GripNodeCard getGripNodeCard() {
		return gripNodeCard;
	}

	@Override
	public AcknowledgeNodeCard getAcknowledgeNodeCard() {
		return acknowledgeNodeCard;
	}

	@Override
	public ReleaseNodeCard getReleaseNodeCard() {
		return releaseNodeCard;
	}

	@Override
	public PositionNodeCard getPositionNodeCard() {
		return positionNodeCard;
	}

	@Override
	public StopNodeCard getStopNodeCard() {
		return stopNodeCard;
	}
	
	/*******************************************************
	 * Determine which node card belongs to the given command.
	 * @return The node card relevant to the command.
	 *******************************************************/
	private NodeCard getNodeCard(final Command command) {
		
		// NONE and any unmatched value both map to the empty card, so this never returns null.
		switch(command) {
		case ACKNOWLEDGE:
			return getAcknowledgeNodeCard();
		case GRIP:
			return getGripNodeCard();
		case RELEASE:
			return getReleaseNodeCard();
		case POSITION:
			return getPositionNodeCard();
		case STOP:
			return getStopNodeCard();
		case NONE:
		default:
			return noneNodeCard;
		}
	}
	
	/*****************************************
	 * Create top panel for the command area.
	 *****************************************/
	private JPanel createCommandTopPanel() {
		
		JPanel panel = new JPanel();
		
		panel.setLayout(new MigLayout("", "0[150][grow][]0", "2[grow]0"));
		
		// Starts empty because the default command is NONE, whose title is blank.
		lblCommandTitle = new JLabel("");
		Font lblFont = lblCommandTitle.getFont();
		// Keeps the label's current font name and size, adding only bold.
		lblFont = new Font(lblFont.getName(), java.awt.Font.BOLD, lblFont.getSize());
		lblCommandTitle.setFont(lblFont);
		
		panel.add(lblCommandTitle, "cell 0 0, grow");
		panel.add(createChangeCommandButton(), "cell 2 0");
		
		return panel;
	}
	
	/*************************************************
	 * Create a panel to contain the cards that allow 
	 * the user to select different EGK commands
	 * (e.g. none, grip, release).
	 *************************************************/
	private JPanel createNodeCardsPanel(final Command command) {
		
		/**
		 * Card Names: 
		 * None
		 * Grip
		 * Acknowledge
		 * Release
		 * Position
		 * Stop
		 */
		JPanel panel = new JPanel();
		//Add card panel and make the new node card the visible one
		CardLayout cl = new CardLayout();
		panel.setLayout(cl);
		
	
		// Card names are Command.toString(), the same key changeShownNodeCard and getControlsMap
		// use; a command added to the enum needs a card here or show() leaves the current card in
		// place.
		panel.add(noneNodeCard, Command.NONE.toString());		
		panel.add(gripNodeCard, Command.GRIP.toString());
		panel.add(acknowledgeNodeCard, Command.ACKNOWLEDGE.toString());
		panel.add(releaseNodeCard, Command.RELEASE.toString());
		panel.add(positionNodeCard, Command.POSITION.toString());
		panel.add(stopNodeCard, Command.STOP.toString());
		
		// Makes the card for the given command visible at start; the constructor passes NONE.
		cl.show(panel, command.toString());
		
		return panel;
		
	}
	
	/*********************************************************************
	 * Change the shown node card in the matching panel based on the 
	 * given command.
	 *********************************************************************/
	private void changeShownNodeCard(final Command command) {
		
		//Grab the layout manager for the nodeCardPanels in order to switch
		//the visible panel
		CardLayout cl = (CardLayout)nodeCardsPanel.getLayout();
			
		//Show the card named after the command
		cl.show(nodeCardsPanel, command.toString());			
	}
	
	/**************************************************************
	 * Update the name of the current node card.
	 **************************************************************/
	private void changeTitle(final Command command) {
		
		// NONE and unmatched values both clear the title.
		switch(command) {
		
		case ACKNOWLEDGE:
			lblCommandTitle.setText("Acknowledge");
			break;
		case GRIP:
			lblCommandTitle.setText("Grip");
			break;
		case RELEASE:
			lblCommandTitle.setText("Release");
			break;
		case POSITION:
			lblCommandTitle.setText("Position");
			break;
		case STOP:
			lblCommandTitle.setText("Stop");
			break;
		case NONE:
			lblCommandTitle.setText("");
			break;
		default:
			lblCommandTitle.setText("");
			break;
		}		
	}
	
	/************************************************************
	 * Create the button that lets the user change the command
	 * of the node.
	 ************************************************************/
	private JButton createChangeCommandButton() {
		
		JButton button = new JButton();
		
		JLabel lblText = new JLabel("Change Command", SwingConstants.CENTER);
		JLabel lblIcon = new JLabel(EgkImages.getInstance().getDashboardIcon(), SwingConstants.CENTER);
		
		button.setLayout(new MigLayout("", "2[]10[]2", "1[]1"));
		button.add(lblIcon, "cell 0 0");
		button.add(lblText, "cell 1 0");
		button.setPreferredSize(new Dimension(200, 32));
		// setSize mirrors the preferred 200 by 32 size so the button has that size before the
		// layout manager first runs.
		button.setSize(button.getPreferredSize());
		
		button.addActionListener(e -> {
			// Looks up the current contribution at click time through the provider rather than
			// keeping a reference.
			provider.get().changCommandAction();
		});
		
		return button;
	}
	
	@Override
	public Map<String, JComponent> getControlsMap() {
		
		Map<String, JComponent> controlsMap = new HashMap<String, JComponent>();
		
		// Builds a new map on every call, so callers get a fresh map each time; keys match the
		// card names.
		for(Command command: Command.values()) {
			controlsMap.put(command.toString(), getNodeCard(command).getStatusControlsComponent());
		}
		
		return controlsMap;
		
	}
}
