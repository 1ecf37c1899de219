/*
 * Shows gripper cards in a scrollable column under a header that holds a scan button, a help
 * button and a logo. Scan clicks go to the contribution's scanAction with this panel, and new
 * cards arrive through repopulateGrippers, which appends them on the Swing event thread. Cards
 * leave one at a time through the GripperCardDelete callback, or all together, in which case each
 * card's status bar is first unregistered from the contribution. updateGripperCards has each card
 * refresh itself using a parameter-future supplier and the contribution's executor.
 */
package com.norlemex.egk.installation.bodycards;

import com.norlemex.egk.common.EgkImages;
import com.norlemex.egk.common.HelpPopUp;
import com.norlemex.egk.communication.BksParameters;
import com.norlemex.egk.installation.EgkInstallationNodeContribution;
import com.norlemex.egk.installation.grippercard.GripperCardDelete;
import com.norlemex.egk.installation.grippercard.GripperCardView;

import java.awt.Component;
import java.awt.Font;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntFunction;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class DashboardPanel extends JPanel implements GripperCardDelete {

    /**
     * Handles scan clicks, unregisters status bars and supplies the executor for card refreshes.
     */
    private EgkInstallationNodeContribution contribution;

    private JScrollPane scrollPane;
    /**
     * Holds only the cards, one per row, and is shown through scrollPane.
     */
    private JPanel cardHolderPanel;

    private JButton btnScan;
    private JButton btnHelp;
    /**
     * A new popup replaces this one on each help click.
     */
    private HelpPopUp helpPopUp;

    public DashboardPanel(EgkInstallationNodeContribution contribution) {
        this.contribution = contribution;
        // Sets 28-pixel left and 15-pixel right insets and a 36-pixel top gap below the docked
        // header.
        this.setLayout(new MigLayout("fill", "28[grow]15", "36[grow]"));
        add(createHeaderPanel(), "dock north");
        cardHolderPanel = makeBodyPanel();
        scrollPane = new JScrollPane(cardHolderPanel);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane, "cell 0 0, grow");
    }

    //region ---------------------------------- HEADER ----------------------------------

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel();
        // A 190-pixel spacer precedes the scan panel in column 1. The growing column 2 separates
        // it from the help button in column 3 and the logo in column 4, which sits 17 pixels from
        // the right edge.
        panel.setLayout(new MigLayout("fillx", "[grow]190[]0[grow][]0[]17", "0[]0"));
        panel.add(createAddGripperPanel(), "cell 1 0");
        panel.add(createHelpPanel(), "cell 3 0");

        JLabel eastImg = new JLabel(EgkImages.getInstance().getInstallationNodeLogo());
        panel.add(eastImg, "cell 4 0");
        return panel;
    }

    private JPanel createAddGripperPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("fillx", "[grow][][grow]", "[]"));

        btnScan = new JButton();
        // The button gets its own layout so it can hold an icon in cell 0 and bold text in cell 1,
        // at a height of 48 pixels.
        btnScan.setLayout(new MigLayout("", "0[][]0", "0[48]0"));

        JLabel lblBtnScan = new JLabel("Scan", SwingConstants.CENTER);
        Font f = lblBtnScan.getFont();
        // OR-ing BOLD into the current style keeps any italic that is already set.
        lblBtnScan.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
        btnScan.add(lblBtnScan, "cell 1 0");

        btnScan.add(new JLabel(EgkImages.getInstance().getScanIcon()), "cell 0 0");

        btnScan.addActionListener(e -> contribution.scanAction(this));

        panel.add(btnScan, "cell 1 0");

        return panel;
    }

    private JPanel createHelpPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("fillx", "[grow][][grow]"));

        btnHelp = new JButton();
        btnHelp.setBorderPainted(false);
        // Removing the border leaves only the help icon visible.
        btnHelp.setBorder(null);
        btnHelp.setLayout(new MigLayout("", "0[]0"));
        btnHelp.add(new JLabel(EgkImages.getInstance().getHelpIcon()), "cell 0 0");
        btnHelp.addActionListener(e -> HelpAction(this));
        btnHelp.setEnabled(true);
        panel.add(btnHelp, "cell 1 0");

        return panel;
    }

    public void HelpAction(JComponent parent) {
        // Each call builds a new popup anchored to parent and opens the dashboard help page.
        helpPopUp = new HelpPopUp(parent);
        helpPopUp.startPopup(HelpPopUp.HelpWindow.DASHBOARD);
    }

    public void setEnableScanButton(boolean enable) {
        // Works only after construction, because btnScan is created in createAddGripperPanel.
        this.btnScan.setEnabled(enable);
    }

    //endregion

    //region ---------------------------------- BODY ----------------------------------

    private JPanel makeBodyPanel() {
        JPanel panel = new JPanel();
        // Cards get 5-pixel top and bottom insets, 2-pixel side insets and 10-pixel vertical gaps
        // between them.
        panel.setLayout(new MigLayout("fillx, insets 5 2 5 2, gapy 10", "", ""));
        return panel;
    }

    private void updateView() {
        cardHolderPanel.revalidate();
        cardHolderPanel.repaint();
    }

    public void repopulateGrippers(List<GripperCardView> cards) {
        // The adds are queued on the event dispatch thread, so callers may run on other threads.
        // Existing cards are kept, and clearing them first through removeAllGripperCards is the
        // caller's job.
        SwingUtilities.invokeLater(() -> {
            for (GripperCardView card : cards) {
                // wrap puts each card on its own row, and growx stretches it to the panel width.
                cardHolderPanel.add(card, "wrap, growx");
            }
            // Revalidate recomputes the layout after the change and repaint redraws it, otherwise
            // the new cards may not appear.
            updateView();
        });
    }

    @Override
    public void removeGripper(GripperCardView card) {
        // Removes the card at once on the calling thread.
        cardHolderPanel.remove(card);
        updateView();
    }

    public void removeAllGripperCards() {
        for (Component component : cardHolderPanel.getComponents()) {
            // Skips any component that is not a card.
            if (!(component instanceof GripperCardView)) continue;
            GripperCardView card = (GripperCardView) component;
            // Status bars are unregistered before the cards are dropped, so the contribution no
            // longer keeps them in its list.
            contribution.removeStatusBarFromList(card.getGripperCardStatusBar());
        }
        cardHolderPanel.removeAll();
        updateView();
    }

    public void updateGripperCards(IntFunction<CompletableFuture<BksParameters>> getParamsFuture) {
        for (Component c : cardHolderPanel.getComponents()) {
            if (!(c instanceof GripperCardView)) continue;
            GripperCardView card = ((GripperCardView) c);
            // Each card fetches its own parameters through the supplier, using the contribution's
            // executor; no layout refresh happens here.
            card.updateGripperCardInfo(getParamsFuture, contribution.getExecutor());
        }
    }

    //endregion

}
