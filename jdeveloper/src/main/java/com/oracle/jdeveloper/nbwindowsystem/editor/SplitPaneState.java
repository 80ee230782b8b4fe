/*
 * Opens one EditorState per editor class of its tab-group state, in list order, each on the
 * document's context. It adds a tab page for each, so editor state i and page i always match.
 * After that it builds the SplitPane, whose tab selection decides the current position. Opened,
 * Activated and Closed events reach the editor manager only when an NbEditorManager is installed.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * One pane of a document: an EditorState per editor, each a page of the pane's editor tabs.
 */
public class SplitPaneState {
    private final TabGroupState tabGroupState;
    private final List<EditorState> editorStates = new ArrayList<EditorState>();
    private final DefaultListModel<DefaultCustomTabPage> editorsModel = new DefaultListModel<DefaultCustomTabPage>();
    private final SplitPane splitPane;
    /**
     * Stays -1 until SplitPane.showEditor sets it, so getCurrentEditorState returns null until
     * then.
     */
    private int current = -1;

    SplitPaneState(TabGroupState tabGroupState, int currentEditor) {
        this.tabGroupState = tabGroupState;
        for (Class<? extends Editor> editorClass : tabGroupState.getEditorClasses()) {
            EditorState state = new EditorState(editorClass, tabGroupState.getContext());
            editorStates.add(state);
            Editor editor = state.getEditor();
            // The page title is the editor's own name, such as Outline.
            editorsModel.addElement(new DefaultCustomTabPage(editor.getEditorName(), null, editor.getTabDescription()));
        }
        // Built after all pages exist, because SplitPane builds its tabs from editorsModel.
        splitPane = new SplitPane(this);
        // Passes the start position to the pane's tabs; current is set only through
        // SplitPane.showEditor, which the tab selection triggers.
        splitPane.setCurrentEditorStatePos(currentEditor);
    }

    public TabGroupState getTabGroupState() {
        return tabGroupState;
    }

    public DefaultListModel<DefaultCustomTabPage> getEditorsModel() {
        return editorsModel;
    }

    public EditorState getCurrentEditorState() {
        return current >= 0 ? editorStates.get(current) : null;
    }

    public int getCurrentEditorStatePos() {
        return current;
    }

    void setCurrentEditorStatePos(int pos) {
        current = pos;
    }

    public SplitPane getSplitPane() {
        return splitPane;
    }

    public int getEditorStateCount() {
        return editorStates.size();
    }

    public EditorState getEditorState(int index) {
        return editorStates.get(index);
    }

    static void notifyEditorManager(NbEditorManager.EditorEvent event, Editor editor) {
        // Events are dropped under any other manager, so the cast in getInstance cannot fail here.
        if (EditorManager.getEditorManager() instanceof NbEditorManager) {
            NbEditorManager.getInstance().handleEditorEvent(event, editor);
        }
    }

    void closeEditors() {
        // Each editor is closed and then reported as Closed, so the manager drops it and clears
        // the current editor if it was this one.
        for (EditorState state : editorStates) {
            state.getEditor().close();
            notifyEditorManager(NbEditorManager.EditorEvent.Closed, state.getEditor());
        }
    }
}
