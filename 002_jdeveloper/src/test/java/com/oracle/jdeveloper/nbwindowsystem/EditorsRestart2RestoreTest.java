package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.containers;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.oracle.jdeveloper.nbwindowsystem.editor.NbAcceleratorsActions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.ide.editor.TextEditor;
import oracle.ide.model.Node;

import org.junit.Test;

/** The next start: the containers come back from their layout, eagerly with an accelerator, else when shown. */
public class EditorsRestart2RestoreTest {

    @Test
    public void windowSystemRestoresTheEditors() throws Exception {
        System.setProperty("netbeans.user", EditorsRestart1SaveTest.USER.getPath());
        WindowSystemSupport.show(WindowSystemSupport.createMainWindow());
        File b = new File(EditorsRestart1SaveTest.DOCS, "b.txt");
        NbEditorContainer opened = open(new Node(b.toURI().toURL(), TextEditor.class)); // already open: its tab
        Map<String, NbEditorContainer> byName = new HashMap<String, NbEditorContainer>();
        for (NbEditorContainer c : containers()) {
            byName.put(c.getDisplayName(), c);
        }
        assertEquals(4, byName.size());
        assertEquals(opened, byName.get("b.txt"));
        assertEquals(2, opened.getSubComponents().length);
        NbEditorContainer a = byName.get("a.txt");
        assertNotNull(a.getEditor());
        assertEquals(3, NbAcceleratorsActions.getEditorHasAccelerator(a));
        assertNull(byName.get("c.txt").getEditor());
    }
}
