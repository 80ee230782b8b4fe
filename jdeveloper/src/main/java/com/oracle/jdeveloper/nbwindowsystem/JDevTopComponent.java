package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.openide.windows.CloneableTopComponent;

/**
 * A cloneable window whose content goes into contentPanel.
 */
public class JDevTopComponent extends CloneableTopComponent {
    protected final JPanel contentPanel = new JPanel(new BorderLayout());

    public JDevTopComponent() {
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Drops the content once the window is closed.
     */
    protected void cleanUp() {
        contentPanel.removeAll();
    }
}
