package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.editor.Editor;

/**
 * Shows the current editor of a SplitPaneState above the editor tabs that choose it.
 */
public class SplitPane extends JPanel {
    final CustomTab _editorTabs;
    private final SplitPaneState state;

    SplitPane(SplitPaneState state) {
        super(new BorderLayout());
        this.state = state;
        _editorTabs = new CustomTab(state.getEditorsModel());
        add(_editorTabs, BorderLayout.SOUTH);
        _editorTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                showEditor(_editorTabs.getSelectedPage());
            }
        });
    }

    /**
     * Swaps in the editor at pos; once the pane has shown an editor, the editor manager hears of
     * the new one as opened and activated.
     */
    private void showEditor(int pos) {
        EditorState old = state.getCurrentEditorState();
        if (old != null) {
            remove(old.getEditor().getGUI());
            riseEditorHidden(old.getEditor());
        }
        state.setCurrentEditorStatePos(pos);
        state.getTabGroupState().setCurrentSplitPaneState(state);
        Editor editor = state.getCurrentEditorState().getEditor();
        add(editor.getGUI(), BorderLayout.CENTER);
        riseEditorShown(editor);
        revalidate();
        repaint();
        if (old != null) {
            SplitPaneState.notifyEditorManager(NbEditorManager.EditorEvent.Opened, editor);
            SplitPaneState.notifyEditorManager(NbEditorManager.EditorEvent.Activated, editor);
        }
    }

    public CustomTab getEditorTabs() {
        return _editorTabs;
    }

    public SplitPaneState getSplitPaneState() {
        return state;
    }

    public void riseEditorShown(Editor editor) {
        editor.editorShown();
    }

    public void riseEditorHidden(Editor editor) {
        editor.editorHidden();
    }

    /**
     * The position of the first editor of exactly that class, or -1.
     */
    public int searchEditorClassPos(Class editorClass) {
        for (int i = 0; i < state.getEditorStateCount(); i++) {
            if (state.getEditorState(i).getEditor().getClass() == editorClass) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentEditorStatePos(int pos) {
        _editorTabs.setSelectedPage(pos);
    }
}
