/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.editor;

import java.awt.Component;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.model.Node;

/** One view of a document. */
public abstract class Editor {
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract Component getGUI();

    /** The name of this kind of editor, shown on its page of the document's tab. */
    public String getEditorName() {
        return getClass().getSimpleName();
    }

    /** Opening an editor opens its document. */
    public void open() {
        getContext().getNode().open();
    }

    public void close() {
    }

    public void editorShown() {
    }

    public void editorHidden() {
    }

    public void prepareForSaving(boolean closing) {
    }

    public Node[] getDependentNodes() {
        return null;
    }

    public String getTabLabel() {
        return getContext().getNode().getShortLabel();
    }

    public String getTabDescription() {
        return getContext().getNode().getURL().getPath();
    }

    public Icon getTabIcon() {
        return getContext().getNode().getIcon();
    }
}
