package com.oracle.jdeveloper.nbwindowsystem;

import oracle.ide.editor.TextEditor;

/** A second editor kind of the IDE, so that a document can have two editors. */
public class SecondEditor extends TextEditor {
    @Override
    public String getEditorName() {
        return "Second";
    }
}
