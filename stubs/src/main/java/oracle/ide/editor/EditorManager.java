/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.editor;

import java.util.List;

import oracle.ide.Context;

/** Opens documents in editors; the one in use is handed in by the IDE. */
public abstract class EditorManager {
    private static EditorManager editorManager;

    public static EditorManager getEditorManager() {
        return editorManager;
    }

    public static void setEditorManager(EditorManager manager) {
        editorManager = manager;
    }

    public abstract Editor openEditor(Context context);

    public abstract Editor openEditor(Class<? extends Editor> editorClass, Context context);

    public abstract List<Editor> getAllEditors();

    public abstract Editor getCurrentEditor();
}
