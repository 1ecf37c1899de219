/*
 * Card with no content: each factory method, including the status controls, returns a new empty
 * panel.
 */
package com.norlemex.egk.program.node;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NoneNodeCard extends NodeCard {
    @Override
    protected JPanel createNodePanel() {
        return new JPanel();
    }

    @Override
    protected JPanel createPropertiesPanel() {
        return new JPanel();
    }

    @Override
    public JComponent getStatusControlsComponent() {
        return new JPanel();
    }
}
