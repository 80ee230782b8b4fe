/*
 * Menu action, labelled from the bundle's CTL_UnSplit text, that unsplits the current document of
 * its editor container; it is enabled only while that document is split.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;

/**
 * Joins the two panes of a split document again.
 */
public class UnSplitEditorAction extends AbstractAction {
    private final NbEditorContainer container;

    public UnSplitEditorAction(NbEditorContainer container) {
        super(NbBundle.getMessage(UnSplitEditorAction.class, "CTL_UnSplit"));
        this.container = container;
    }

    @Override
    public boolean isEnabled() {
        // A null from SplitEditorAction.currentState means there is no current document, which
        // disables the action.
        TabGroupState state = SplitEditorAction.currentState(container);
        return state != null && state.isSplit();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Makes no check of its own and depends on being invoked only while isEnabled holds.
        SplitEditorAction.currentState(container).unsplit();
    }
}
