/*
 * Finds a document's container by URL among NetBeans' opened top components, and docks and opens a
 * new one in the editor mode when none matches. The list of editors and the current editor change
 * only through handleEditorEvent, which SplitPane and SplitPaneState call as editors are shown and
 * closed. A node listener closes every container of a node that the IDE closes. getInstance casts,
 * so it works only while this class is the installed manager.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroup;
import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroupState;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.RecentFile;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ideimpl.editor.RecentFilesLRU;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * The IDE's editor manager while NetBeans' window system runs: each document is an
 * NbEditorContainer in NetBeans' editor mode.
 */
public class NbEditorManager extends EditorManager {

    public enum EditorEvent { Opened, Activated, Deactivated, Closed }

    /**
     * Each editor appears once, in order of its first Opened event.
     */
    private final List<Editor> editors = new ArrayList<Editor>();
    private final RecentFilesLRU recentFiles = new RecentFilesLRU();
    /**
     * Null until an editor is activated, and again after the current editor closes.
     */
    private Editor currentEditor;

    /**
     * When the IDE closes a document, the containers showing it close too.
     */
    private final NodeListener nodeCloseListener = new NodeListener() {
        @Override
        public void nodeClosed(NodeEvent e) {
            // openContainers returns a fresh list, so closing containers inside the loop does not
            // change the collection being iterated; every match closes, clones included.
            for (NbEditorContainer container : openContainers()) {
                if (container.match(e.getNode().getURL())) {
                    container.close();
                }
            }
        }
    };

    public static NbEditorManager getInstance() {
        // Throws a ClassCastException if another manager is installed; SplitPaneState checks the
        // type before calling this.
        return (NbEditorManager) EditorManager.getEditorManager();
    }

    private static List<NbEditorContainer> openContainers() {
        List<NbEditorContainer> res = new ArrayList<NbEditorContainer>();
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof NbEditorContainer) {
                res.add((NbEditorContainer) tc);
            }
        }
        return res;
    }

    @Override
    public Editor openEditor(Context context) {
        // With no editor class, an already open container keeps its current editor.
        return openEditor(null, context);
    }

    /**
     * A document that no open container shows gets a new container in the editor mode; otherwise
     * its container is activated, on the editor of the given class where one is asked for.
     */
    @Override
    public Editor openEditor(Class<? extends Editor> editorClass, Context context) {
        Node node = context.getNode();
        NbEditorContainer container = null;
        // The first container whose URL matches is used.
        for (NbEditorContainer c : openContainers()) {
            if (c.match(node.getURL())) {
                container = c;
                break;
            }
        }
        if (container == null) {
            List<Class<? extends Editor>> editorClasses = node.getEditorClasses();
            TabGroupState state = new TabGroup().addTabGroupState(context, editorClasses,
                    Math.max(0, editorClasses.indexOf(editorClass)));
            container = new NbEditorContainer(state);
            // The container is docked into the editor mode before it is opened, so it opens there.
            WindowManager.getDefault().findMode("editor").dockInto(container);
            container.open();
        } else if (editorClass != null) {
            container.activateEditor(editorClass);
        }
        // Both a new container and a found one are made active.
        container.requestActive();
        return container.getEditor();
    }

    public void handleEditorEvent(EditorEvent event, Editor editor) {
        switch (event) {
        case Opened:
            // SplitPane sends Opened every time it switches to an editor, so this check keeps
            // duplicates out.
            if (!editors.contains(editor)) {
                editors.add(editor);
            }
            break;
        case Activated:
            currentEditor = editor;
            break;
        case Closed:
            editors.remove(editor);
            // Current is cleared only when the closed editor is the current one.
            if (currentEditor == editor) {
                currentEditor = null;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public List<Editor> getAllEditors() {
        // A copy, so callers cannot change the manager's list.
        return new ArrayList<Editor>(editors);
    }

    @Override
    public Editor getCurrentEditor() {
        return currentEditor;
    }

    void addNodeCloseListener(Node node) {
        if (node != null) {
            // Removing the listener first keeps repeated calls for the same node from adding it a
            // second time.
            node.removeNodeListener(nodeCloseListener);
            node.addNodeListener(nodeCloseListener);
        }
    }

    /**
     * A second container on the same document, with the same editors.
     */
    NbEditorContainer cloneEditor(NbEditorContainer original) {
        TabGroupState state = original.getTabGroup().getCurrentTabGroupState();
        // The clone gets the same editor classes in a new Context built from the original's
        // context. It starts on the editor that is current in the original's first split pane.
        return new NbEditorContainer(new TabGroup().addTabGroupState(new Context(state.getContext()),
                state.getEditorClasses(), state.getSplitPaneState(0).getCurrentEditorStatePos()));
    }

    boolean isDocumentCloneable(Context context) {
        // Only a node that exists and is open can be shown in a second container.
        return context.getNode() != null && context.getNode().isOpen();
    }

    void setEditorForRecentFile(Editor editor) {
        recentFiles.add(new RecentFile(editor.getContext().getNode()));
    }

    RecentFilesLRU getRecentFilesLRU() {
        return recentFiles;
    }
}
