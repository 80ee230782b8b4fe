/*
 * Pins the NbEditorContainer behaviour that other code relies on. The checks cover the positions
 * in its action array, a writeExternal/readExternal round trip that yields a container without an
 * editor until loadTabGroup unless an accelerator was set, unsplit keeping the shown editor
 * current, updateURL on a restored container, and closing the last editor activating the
 * navigator's application. All tests share one main window and temp directory created in
 * showMainWindow. Ide.setQuitting(true) is set only around round trips and reset afterwards, so
 * later tests see a running IDE.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.action;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.document;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.onEdt;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oracle.jdeveloper.nbwindowsystem.editor.SplitEditorAction;
import com.oracle.jdeveloper.nbwindowsystem.editor.UnSplitEditorAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.Action;

import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuCustomizationsHelper;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.TextEditor;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.navigator.ApplicationChangeNotifier;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of NbEditorContainer that the editors job rests on. */
public class NbEditorContainerRulesTest {
    private static File dir;

    @BeforeClass
    public static void showMainWindow() throws Exception {
        WindowSystemSupport.show(WindowSystemSupport.createMainWindow());
        dir = Files.createTempDirectory("docs").toFile();
    }

    /**
     * Writes the container to bytes and reads them into a fresh NbEditorContainer, all on the EDT.
     * Callers set the quitting flag first.
     */
    private static NbEditorContainer roundTrip(NbEditorContainer container) throws Exception {
        return onEdt(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                container.writeExternal(out);
            }
            NbEditorContainer restored = new NbEditorContainer();
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                restored.readExternal(in);
            }
            return restored;
        });
    }

    @Test
    public void actionSlots() throws Exception {
        NbEditorContainer container = open(document(dir, "slots.txt", TextEditor.class));
        Action[] actions = container.getActions();
        // Finds the last action named "C&lone". The assertions then expect "Reopen Closed Editor"
        // at slot 3, clone after it followed by two SplitEditorActions and an UnSplitEditorAction,
        // and a null slot before a final IdeAction.
        int clone = -1;
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] != null && "C&lone".equals(actions[i].getValue(Action.NAME))) {
                clone = i;
            }
        }
        assertTrue(clone > 3);
        assertEquals("Reopen Closed Editor", actions[3].getValue(Action.NAME));
        assertTrue(actions[clone + 1] instanceof SplitEditorAction && actions[clone + 2] instanceof SplitEditorAction);
        assertTrue(actions[clone + 3] instanceof UnSplitEditorAction);
        assertNull(actions[actions.length - 2]);
        assertTrue(actions[actions.length - 1] instanceof IdeAction);

        // Once that action id is hidden, the last slot comes back null.
        MenuCustomizationsHelper.hide("working-set-add-to-working-set");
        actions = container.getActions();
        assertNull(actions[actions.length - 1]);
    }

    @Test
    public void layoutRoundTripLoadsLazilyUnlessAccelerated() throws Exception {
        NbEditorContainer container = open(document(dir, "two.txt", TextEditor.class, SecondEditor.class));
        URL url = container.getEditor().getContext().getNode().getURL();
        onEdt(() -> {
            // Makes SecondEditor, the second editor state, current so that the round trip has to
            // bring back that kind.
            container.getTabGroup().getCurrentSplitPane().setCurrentEditorStatePos(1);
            return null;
        });
        Ide.setQuitting(true);
        try {
            // The restored container has no editor yet but still matches its URL from the stored
            // layout. loadTabGroup then restores SecondEditor and its two sub-components.
            NbEditorContainer lazy = roundTrip(container);
            assertNull(lazy.getEditor());
            assertTrue(lazy.match(url));
            assertFalse(lazy.match(new File(dir, "other.txt").toURI().toURL()));
            onEdt(() -> {
                lazy.loadTabGroup();
                return null;
            });
            assertTrue(lazy.getEditor() instanceof SecondEditor);
            assertEquals(2, lazy.getSubComponents().length);

            // With an accelerator set, the round trip creates the editor at once.
            container.getTabGroup().getCurrentTabGroupState().setAccelerator(4);
            assertNotNull(roundTrip(container).getEditor());
        } finally {
            Ide.setQuitting(false);
        }
    }

    @Test
    public void unsplitLeavesTheShownEditorCurrent() throws Exception {
        NbEditorContainer container = open(document(dir, "split.txt", TextEditor.class, SecondEditor.class));
        onEdt(() -> {
            action(container, SplitEditorAction.class, null).actionPerformed(null);
            // Selects the second editor state in the second split pane before unsplitting.
            // EditorManager's current editor must still be the one the container shows.
            container.getTabGroup().getCurrentTabGroupState().getSplitPaneState(1).getSplitPane().setCurrentEditorStatePos(1);
            action(container, UnSplitEditorAction.class, null).actionPerformed(null);
            return null;
        });
        assertSame(container.getEditor(), EditorManager.getEditorManager().getCurrentEditor());
    }

    @Test
    public void updateURLRewritesTheStoredLayout() throws Exception {
        NbEditorContainer container = open(document(dir, "old.txt", TextEditor.class));
        Ide.setQuitting(true);
        NbEditorContainer lazy = roundTrip(container);
        Ide.setQuitting(false);
        URL renamed = new File(dir, "new.txt").toURI().toURL();
        // Called on a restored container that has no editor; both getURL and match move to the new
        // URL.
        lazy.updateURL(renamed);
        assertEquals(renamed, lazy.getURL());
        assertTrue(lazy.match(renamed));
    }

    /** The IDE's application navigator, which knows the current application. */
    static class Navigator implements Dockable, ApplicationChangeNotifier {
        /**
         * Returned as the current application.
         */
        final Workspace workspace;

        Navigator(Workspace workspace) {
            this.workspace = workspace;
        }

        /**
         * The application navigator's view id, under which this stub is docked.
         */
        public ViewId getViewId() {
            return new ViewId("ApplicationNavigatorWindow.ApplicationNavigatorName");
        }

        public Workspace currentApplication() {
            return workspace;
        }
    }

    @Test
    public void closingTheLastEditorTakesTheNavigatorsApplication() throws Exception {
        // A workspace holding one project is docked through the stub navigator. Closing every
        // container is then expected to make that workspace and project active.
        Project project = new Project(new File(dir, "p.jpr").toURI().toURL());
        Workspace workspace = new Workspace(new File(dir, "w.jws").toURI().toURL(), project);
        DockStation.getDockStation().dock(new Navigator(workspace));
        open(document(dir, "last.txt", TextEditor.class));
        onEdt(() -> {
            for (NbEditorContainer c : WindowSystemSupport.containers()) {
                c.close();
            }
            return null;
        });
        assertEquals(workspace, Ide.getActiveWorkspace());
        assertEquals(project, Ide.getActiveProject());
    }
}
