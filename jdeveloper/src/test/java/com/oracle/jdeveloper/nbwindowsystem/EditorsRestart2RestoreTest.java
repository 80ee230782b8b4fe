package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.action;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.containers;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.onEdt;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.oracle.jdeveloper.nbwindowsystem.editor.NbAcceleratorsActions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;

import oracle.ide.editor.TextEditor;
import oracle.ide.model.Node;

import org.junit.Test;
import org.openide.windows.TopComponent;

/**
 * The next start: the containers come back from their layout, eagerly with an accelerator, else when
 * shown, on the editor kinds still installed, or closed with none left; a restored document closed and
 * reopened keeps its kinds.
 */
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
        assertEquals(6, byName.size());
        assertEquals(opened, byName.get("b.txt"));
        assertEquals(2, opened.getSubComponents().length);
        NbEditorContainer a = byName.get("a.txt");
        assertNotNull(a.getEditor());
        assertEquals(3, NbAcceleratorsActions.getEditorHasAccelerator(a));
        assertNull(byName.get("c.txt").getEditor());

        NbEditorContainer e = byName.get("e.txt");
        onEdt(() -> {
            e.requestActive();
            return null;
        });
        assertEquals(TextEditor.class, e.getEditor().getClass());
        NbEditorContainer f = byName.get("f.txt"); // no editor kind left: it closes when shown
        assertFalse(onEdt(() -> {
            f.componentShowing(); // as the window system does when its tab is selected
            return f.isOpened();
        }));

        onEdt(() -> {
            opened.close();
            action(a, AbstractAction.class, "Reopen Closed Editor").actionPerformed(null);
            return null;
        });
        NbEditorContainer reopened = onEdt(() -> (NbEditorContainer) TopComponent.getRegistry().getActivated());
        assertEquals("b.txt", reopened.getDisplayName());
        assertEquals(2, reopened.getSubComponents().length);
    }
}
