package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.containers;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The next start: the containers come back from their layout, eagerly with an accelerator, else when shown. */
public class EditorsRestart2RestoreTest {

    @Test
    public void windowSystemRestoresTheEditors() throws Exception {
        System.setProperty("netbeans.user", EditorsRestart1SaveTest.USER.getPath());
        WindowSystemSupport.show(WindowSystemSupport.createMainWindow());
        Map<String, NbEditorContainer> byName = new HashMap<String, NbEditorContainer>();
        for (NbEditorContainer c : containers()) {
            byName.put(c.getDisplayName(), c);
        }
        assertEquals(3, byName.size());
        NbEditorContainer a = byName.get("a.txt");
        NbEditorContainer b = byName.get("b.txt");
        assertNotNull(a.getEditor());
        assertEquals(3, com.oracle.jdeveloper.nbwindowsystem.editor.NbAcceleratorsActions.getEditorHasAccelerator(a));
        assertNull(b.getEditor());
        onEdt(() -> {
            b.requestActive();
            return null;
        });
        assertNotNull(b.getEditor());
        assertEquals(2, b.getSubComponents().length);
        assertEquals(b.getEditor().getContext().getNode().getURL(), new java.io.File(EditorsRestart1SaveTest.DOCS, "b.txt").toURI().toURL());
    }
}
