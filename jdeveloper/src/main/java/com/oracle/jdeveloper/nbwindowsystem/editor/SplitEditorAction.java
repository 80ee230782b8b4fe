/*
 * Splits the current document of one container in the direction chosen at construction. The action
 * is enabled only while the container has a tab group whose current state exists and is not split
 * yet. The state is looked up each time, so the action always follows whichever document is
 * current.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;

/**
 * Splits the container's current document into two panes, side by side when horizontal, else one
 * above the other.
 */
public class SplitEditorAction extends AbstractAction {
    private final NbEditorContainer container;
    private final boolean horizontal;

    public SplitEditorAction(NbEditorContainer container, boolean horizontal) {
        // The bundle key, and so the action's label, depends on the direction.
        super(NbBundle.getMessage(SplitEditorAction.class, horizontal ? "CTL_SplitHorizontally" : "CTL_SplitVertically"));
        this.container = container;
        this.horizontal = horizontal;
    }

    static TabGroupState currentState(NbEditorContainer container) {
        // Null when the container has no tab group, or when the tab group has no current state.
        return container.getTabGroup() == null ? null : container.getTabGroup().getCurrentTabGroupState();
    }

    @Override
    public boolean isEnabled() {
        TabGroupState state = currentState(container);
        return state != null && !state.isSplit();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Splits whichever state is current at the moment the action runs.
        currentState(container).split(horizontal);
    }
}
