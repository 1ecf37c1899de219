package com.norlemex.egk.common;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A mouse listener for the release of a button only; the other events do nothing.
 */
public abstract class MouseReleaseListener implements MouseListener {

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * The only abstract event method, so every subclass must handle the release and may ignore the
     * other four.
     */
    @Override
    public abstract void mouseReleased(MouseEvent e);

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
