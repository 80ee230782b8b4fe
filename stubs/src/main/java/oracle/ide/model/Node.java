/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

import oracle.ide.editor.Editor;

/** A document of the IDE at a URL, with the editors the IDE offers for it; every document has an icon. */
public class Node {
    private final URL url;
    private final List<Class<? extends Editor>> editorClasses;
    private final List<NodeListener> listeners = new ArrayList<NodeListener>();
    private final List<Observer> observers = new ArrayList<Observer>();
    private boolean open = true;
    private boolean dirty;
    private Icon icon = UIManager.getIcon("FileView.fileIcon");

    @SafeVarargs
    public Node(URL url, Class<? extends Editor>... editorClasses) {
        this.url = url;
        this.editorClasses = Arrays.asList(editorClasses);
    }

    public URL getURL() {
        return url;
    }

    public List<Class<? extends Editor>> getEditorClasses() {
        return editorClasses;
    }

    public String getShortLabel() {
        String path = url.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        for (Observer o : new ArrayList<Observer>(observers)) {
            o.update(this, new UpdateMessage(UpdateMessage.ATTRIBUTE_CHANGED));
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
        for (NodeListener l : new ArrayList<NodeListener>(listeners)) {
            l.nodeClosed(new NodeEvent(this));
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty(boolean dirty) {
        this.dirty = dirty;
        for (NodeListener l : new ArrayList<NodeListener>(listeners)) {
            l.nodeDirtyStateChanged(new NodeEvent(this), dirty);
        }
    }

    /**
     * Only clears the dirty flag and tells the listeners; the IDE's Node also writes the
     * document's contents out, which this stub never does.
     */
    public void save() {
        markDirty(false);
    }

    public void addNodeListener(NodeListener l) {
        listeners.add(l);
    }

    public void removeNodeListener(NodeListener l) {
        listeners.remove(l);
    }

    public void attach(Observer o) {
        observers.add(o);
    }

    public void detach(Observer o) {
        observers.remove(o);
    }
}
