/*
 * Tracks one document's context, its editor classes and one or two SplitPaneState objects, with
 * currentSplit marking the active pane. The constructor creates the first pane. split adds a
 * second pane that starts at the same editor position, and unsplit closes and removes every pane
 * after the first. Both call the parent TabGroup's updateLayout, which asks getComponent for
 * either the single pane or a JSplitPane holding both.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;

/**
 * One document in a TabGroup: its editors, in one SplitPaneState, or in two while split.
 */
public class TabGroupState {
    private final TabGroup parent;
    private final List<Class<? extends Editor>> editorClasses;
    private final List<SplitPaneState> splitPaneStates = new ArrayList<SplitPaneState>();
    private Context context;
    /**
     * Index into splitPaneStates of the active pane; unsplit resets it to 0 so that it never
     * points past the shortened list.
     */
    private int currentSplit;
    private boolean horizontal;
    /**
     * -1 means no accelerator, and loadLayout and saveLayout use the same convention.
     */
    private int accelerator = -1;

    TabGroupState(TabGroup parent, Context context, List<Class<? extends Editor>> editorClasses, int currentEditor) {
        this.parent = parent;
        this.context = context;
        this.editorClasses = editorClasses;
        splitPaneStates.add(new SplitPaneState(this, currentEditor));
    }

    public TabGroup getParentTabGroup() {
        return parent;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Class<? extends Editor>> getEditorClasses() {
        return editorClasses;
    }

    public SplitPaneState getSplitPaneState(int index) {
        return splitPaneStates.get(index);
    }

    public int getSplitPaneStateCount() {
        return splitPaneStates.size();
    }

    SplitPaneState getCurrentSplitPaneState() {
        return splitPaneStates.get(currentSplit);
    }

    void setCurrentSplitPaneState(SplitPaneState state) {
        // A pane that is not in the list gives indexOf -1, which Math.max turns into 0, the first
        // pane.
        currentSplit = Math.max(0, splitPaneStates.indexOf(state));
    }

    public String getLongLabel() {
        Node node = context.getNode();
        return node == null ? null : node.getURL().getPath();
    }

    /**
     * Only documents stored in files can be opened again at the next start.
     */
    public boolean isRestorableAtStartup() {
        Node node = context.getNode();
        // Only file: URLs qualify, so saveLayout leaves out documents under any other scheme
        // unless forceSave is set.
        return node != null && "file".equals(node.getURL().getProtocol());
    }

    public int getAccelerator() {
        return accelerator;
    }

    public void setAccelerator(int accelerator) {
        this.accelerator = accelerator;
    }

    boolean isSplit() {
        return splitPaneStates.size() > 1;
    }

    boolean isHorizontal() {
        return horizontal;
    }

    /**
     * A second SplitPaneState with its own editors on the same document, side by side when
     * horizontal, else one above the other.
     */
    void split(boolean horizontal) {
        // There are at most two panes: a second call while split does nothing, even if it asks for
        // another orientation.
        if (isSplit()) {
            return;
        }
        this.horizontal = horizontal;
        // The new pane opens at the same editor position as the pane that is current.
        splitPaneStates.add(new SplitPaneState(this, getCurrentSplitPaneState().getCurrentEditorStatePos()));
        parent.updateLayout();
    }

    void unsplit() {
        while (isSplit()) {
            // Repeated remove(1) drops every pane after the first and closes its editors.
            splitPaneStates.remove(1).closeEditors();
        }
        currentSplit = 0;
        parent.updateLayout();
        // After the layout is rebuilt, the remaining pane's current editor is reported to the
        // editor manager as Activated.
        SplitPaneState.notifyEditorManager(NbEditorManager.EditorEvent.Activated,
                getCurrentSplitPaneState().getCurrentEditorState().getEditor());
    }

    Component getComponent() {
        if (!isSplit()) {
            return splitPaneStates.get(0).getSplitPane();
        }
        JSplitPane pane = new JSplitPane(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT,
                splitPaneStates.get(0).getSplitPane(), splitPaneStates.get(1).getSplitPane());
        // A resize weight of 0.5 divides extra space equally. A new JSplitPane is built on every
        // call, so divider moves are not kept across layouts.
        pane.setResizeWeight(0.5);
        return pane;
    }
}
