/*
 * Base editor panel for a program node: initCard stacks the subclass's node panel, a separator and
 * the subclass's properties panel in one growing column.
 */
package com.norlemex.egk.program.node;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

public abstract class NodeCard extends JPanel {

    /**
     * The subclass factories run inside this call, so a subclass calls it from its own constructor
     * once its fields are set.
     */
    protected void initCard() {
        setLayout(new MigLayout("", "0[grow]0", "[100][][grow]"));
        add(createNodePanel(), "cell 0 0, grow");
        add(new JSeparator(), "cell 0 1");
        add(createPropertiesPanel(), "cell 0 2, grow");
    }

    protected abstract JPanel createNodePanel();

    protected abstract JPanel createPropertiesPanel();

    public abstract JComponent getStatusControlsComponent();

}
