/*
 * Keeps one TabGroupState per open document and shows only the current one, as the single CENTER
 * child of this panel. addTabGroupState appends a state, makes it current and calls updateLayout,
 * which rebuilds the panel from the current state. TabGroupState calls updateLayout again when it
 * splits or unsplits. loadLayout builds a new TabGroup from saved "state" children through
 * addTabGroupState, so the last state loaded is the one shown; saveLayout writes the same
 * properties back in the same encoding. The getters go from the current state to its current
 * SplitPaneState and editor, and return null while no document is open.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.util.StructuredPropertyAccess;

import org.openide.util.Lookup;

/**
 * The editors of an editor container: one TabGroupState per document, the current one shown.
 */
public class TabGroup extends JPanel {
    /**
     * Documents in the order they were added. Nothing here removes them, so current is 0 while the
     * list is empty and a valid index once it is not.
     */
    private final List<TabGroupState> states = new ArrayList<TabGroupState>();
    private int current;

    public TabGroup() {
        super(new BorderLayout());
    }

    public TabGroupState addTabGroupState(Context context, List<Class<? extends Editor>> editorClasses, int currentEditor) {
        TabGroupState state = new TabGroupState(this, context, editorClasses, currentEditor);
        states.add(state);
        // The newly added document becomes current, so after loadLayout the last saved state is
        // the one displayed.
        current = states.size() - 1;
        updateLayout();
        return state;
    }

    void updateLayout() {
        // Every child is removed first so that CENTER holds one component only; when the document
        // is split, getComponent returns a newly built JSplitPane, so the previous one has to go.
        removeAll();
        TabGroupState state = getCurrentTabGroupState();
        if (state != null) {
            add(state.getComponent(), BorderLayout.CENTER);
        }
        // The children change after the panel may already be on screen, so it must be laid out and
        // painted again.
        revalidate();
        repaint();
    }

    /**
     * One TabGroupState per "state" child: its document, project, editors, current editor, split
     * and accelerator. A state whose document URL is missing is skipped; editors no longer
     * installed are left out, and the current one falls back to the first.
     */
    public static TabGroup loadLayout(StructuredPropertyAccess props) {
        TabGroup tabGroup = new TabGroup();
        // Editor class names are resolved through the ClassLoader registered in the global lookup.
        ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
        Iterator<StructuredPropertyAccess> it = props.getChildNodes("state");
        while (it.hasNext()) {
            StructuredPropertyAccess element = it.next();
            URL url = EditorUtil.getURL("document", element);
            if (url == null) {
                continue;
            }
            List<Class<? extends Editor>> editorClasses = new ArrayList<Class<? extends Editor>>();
            // A missing or empty "editors" value splits into one empty name, which fails to load
            // and is skipped, leaving no editor classes.
            String[] names = element.getProperty("editors", "").split(",");
            // savedEditor indexes the saved names, but currentEditor must index the classes that
            // loaded, and the two differ once an earlier name fails. Example: names A,B,C with
            // saved editor 2 and B missing give classes A,C and currentEditor 1. If the saved
            // editor itself fails, currentEditor stays 0.
            int savedEditor = element.getIntegerProperty("editor", 0);
            int currentEditor = 0;
            for (int i = 0; i < names.length; i++) {
                try {
                    // asSubclass throws ClassCastException for a class that is not an Editor, and
                    // that class is skipped just like one that cannot be found.
                    Class<? extends Editor> editorClass = Class.forName(names[i], true, loader).asSubclass(Editor.class);
                    if (i == savedEditor) {
                        currentEditor = editorClasses.size();
                    }
                    editorClasses.add(editorClass);
                } catch (ClassNotFoundException | ClassCastException ex) {
                    // an editor that is no longer installed is left out
                }
            }
            // The node is built from the document URL and only the editor classes that loaded.
            Context context = new Context(new Node(url, editorClasses.toArray(new Class[0])));
            URL projectURL = EditorUtil.getURL("project", element);
            if (projectURL != null) {
                context.setProject(new Project(projectURL));
            }
            TabGroupState state = tabGroup.addTabGroupState(context, editorClasses, currentEditor);
            // -1, the default, means not split; any other value splits, horizontally only when it
            // equals HORIZONTAL_SPLIT.
            int split = element.getIntegerProperty("split", -1);
            if (split >= 0) {
                state.split(split == JSplitPane.HORIZONTAL_SPLIT);
            }
            // -1 when no accelerator was saved, the same value TabGroupState starts with.
            state.setAccelerator(element.getIntegerProperty("accelerator", -1));
        }
        return tabGroup;
    }

    /**
     * Writes one "state" child per document that can be restored at startup, or per document when
     * forced.
     */
    public void saveLayout(StructuredPropertyAccess props, boolean forceSave) {
        for (TabGroupState state : states) {
            if (!forceSave && !state.isRestorableAtStartup()) {
                continue;
            }
            StructuredPropertyAccess element = props.addChildNode("state");
            // The document URL must be written, because loadLayout skips any state that lacks it.
            element.setProperty("document", state.getContext().getNode().getURL().toString());
            Project project = state.getContext().getProject();
            if (project != null) {
                element.setProperty("project", project.getURL().toString());
            }
            StringBuilder editors = new StringBuilder();
            for (Class<? extends Editor> c : state.getEditorClasses()) {
                // Class names are joined with commas and no leading comma, which is the format
                // loadLayout splits.
                editors.append(editors.length() > 0 ? "," : "").append(c.getName());
            }
            element.setProperty("editors", editors.toString());
            // Only the current split pane's editor position is stored, and loadLayout reads it
            // back as an index into the saved editor names.
            element.setIntegerProperty("editor", state.getCurrentSplitPaneState().getCurrentEditorStatePos());
            // -1 when unsplit, otherwise the JSplitPane orientation constant, the same encoding
            // loadLayout decodes.
            element.setIntegerProperty("split", !state.isSplit() ? -1
                    : state.isHorizontal() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
            element.setIntegerProperty("accelerator", state.getAccelerator());
        }
    }

    public TabGroupState getTabGroupState(int index) {
        // An out-of-range index yields null instead of throwing, which the current-state getters
        // rely on while the list is empty.
        return index >= 0 && index < states.size() ? states.get(index) : null;
    }

    public int getTabGroupStateCount() {
        return states.size();
    }

    public TabGroupState getCurrentTabGroupState() {
        return getTabGroupState(current);
    }

    public SplitPane getCurrentSplitPane() {
        TabGroupState state = getCurrentTabGroupState();
        return state == null ? null : state.getCurrentSplitPaneState().getSplitPane();
    }

    public Editor getCurrentEditor() {
        TabGroupState state = getCurrentTabGroupState();
        EditorState editorState = state == null ? null : state.getCurrentSplitPaneState().getCurrentEditorState();
        return editorState == null ? null : editorState.getEditor();
    }

    /**
     * Closes the editors of every split pane of every document; the states themselves stay in the
     * list.
     */
    public void closeEditors() {
        for (TabGroupState state : states) {
            for (int i = 0; i < state.getSplitPaneStateCount(); i++) {
                state.getSplitPaneState(i).closeEditors();
            }
        }
    }

    public void focusCurrentEditor() {
        Editor editor = getCurrentEditor();
        if (editor != null) {
            // Asks for focus on the current editor's GUI component; does nothing when there is no
            // current editor.
            editor.getGUI().requestFocusInWindow();
        }
    }
}
