package com.oracle.jdeveloper.nbwindowsystem.editor;

import oracle.ide.Context;
import oracle.ide.editor.Editor;

/**
 * One editor of a document, opened on its own copy of the document's context.
 */
public class EditorState {
    private final Editor editor;

    EditorState(Class<? extends Editor> editorClass, Context context) {
        try {
            editor = editorClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        editor.setContext(new Context(context));
        editor.open();
    }

    public Editor getEditor() {
        return editor;
    }
}
