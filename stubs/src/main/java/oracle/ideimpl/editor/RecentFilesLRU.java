/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ideimpl.editor;

import java.util.LinkedList;

import oracle.ide.Context;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.RecentFile;

/** The recently closed documents, the last one first. */
public class RecentFilesLRU {
    private final LinkedList<RecentFile> files = new LinkedList<RecentFile>();

    public void add(RecentFile file) {
        files.removeIf(f -> f.getNodeURL().toString().equals(file.getNodeURL().toString()));
        files.addFirst(file);
    }

    public RecentFile[] getRecentFiles(boolean includeOpened) {
        return files.toArray(new RecentFile[0]);
    }

    public void openRecentFile(RecentFile file) {
        files.remove(file);
        EditorManager.getEditorManager().openEditor(new Context(file.getNode()));
    }
}
