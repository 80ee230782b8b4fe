/*
 * Test helpers that install a main window, dock station and editor manager in the IDE's static
 * registries, write small text documents to disk, open them through the editor manager, and then
 * inspect the editor-mode top components, their actions and menus. Work that touches Swing or the
 * window system goes through onEdt. onEdt runs the task at once on the event thread; from any
 * other thread it blocks in invokeAndWait and rethrows the task's exception. createMainWindow has
 * to run before open, because open reaches the editor manager only through
 * EditorManager.getEditorManager.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.docking.DockStation;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/** Starts the IDE's side as the IDE does it, and waits on the event thread. */
final class WindowSystemSupport {
    private WindowSystemSupport() {
    }

    /** The IDE hands in its main window, dock station and editor manager, then shows the window. */
    static NbMainWindow createMainWindow() {
        NbMainWindow mw = new NbMainWindow();
        Ide.setMainWindow(mw);
        DockStation.setDockStation(new NbDockStation());
        EditorManager.setEditorManager(new NbEditorManager());
        return mw;
    }

    static void show(NbMainWindow mw) throws Exception {
        mw.setVisible(true);
        // invokeAndWait returns only after the events already queued, such as those from
        // setVisible, have run. Called on the event thread, this returns at once without waiting.
        onEdt(() -> null);
    }

    static Node document(File dir, String name, Class... editors) throws Exception {
        File f = new File(dir, name);
        // Overwrites any file with that name; the content is "text of " plus the name, so "a.txt"
        // holds "text of a.txt".
        Files.write(f.toPath(), ("text of " + name).getBytes(StandardCharsets.UTF_8));
        Node node = new Node(f.toURI().toURL(), editors);
        // A blank, transparent 16x16 icon replaces the node's default icon.
        node.setIcon(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
        return node;
    }

    static NbEditorContainer open(Node node) throws Exception {
        return onEdt(() -> {
            EditorManager.getEditorManager().openEditor(new Context(node));
            // After openEditor, the activated top component is taken to be the new container. Any
            // other type throws ClassCastException through onEdt, and null comes back if none is
            // activated.
            return (NbEditorContainer) TopComponent.getRegistry().getActivated();
        });
    }

    static List<NbEditorContainer> containers() throws Exception {
        return onEdt(() -> {
            List<NbEditorContainer> res = new ArrayList<NbEditorContainer>();
            // Every top component in the "editor" mode is cast, so any other kind there throws
            // ClassCastException.
            for (TopComponent tc : WindowManager.getDefault().findMode("editor").getTopComponents()) {
                res.add((NbEditorContainer) tc);
            }
            return res;
        });
    }

    static <T extends Action> T action(NbEditorContainer container, Class<T> type, String name) {
        for (Action a : container.getActions()) {
            // A null name matches any action of the type; the first match in getActions order
            // wins.
            if (type.isInstance(a) && (name == null || name.equals(a.getValue(Action.NAME)))) {
                return type.cast(a);
            }
        }
        return null;
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        if (EventQueue.isDispatchThread()) {
            return task.call();
        }
        // Single-element lists carry the result and the exception out of the lambda, which can
        // only capture effectively final locals.
        List<T> res = new ArrayList<T>();
        List<Exception> failure = new ArrayList<Exception>();
        EventQueue.invokeAndWait(() -> {
            try {
                res.add(task.call());
            } catch (Exception ex) {
                failure.add(ex);
            }
        });
        if (!failure.isEmpty()) {
            throw failure.get(0);
        }
        // A task that returned null still adds one null element, so this returns null.
        return res.get(0);
    }

    /** Waits up to 20 seconds until the condition, checked on the event thread, holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 polls 100 ms apart give the 20 second limit.
        for (int i = 0; i < 200 && !onEdt(condition); i++) {
            Thread.sleep(100);
        }
        // The condition is checked once more after the loop, so a condition that turns true on the
        // last sleep still passes.
        if (!onEdt(condition)) {
            throw new AssertionError("timed out");
        }
    }

    static JMenu menu(JMenuBar bar, String text) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (text.equals(bar.getMenu(i).getText())) {
                return bar.getMenu(i);
            }
        }
        return null;
    }

    static List<String> items(JMenu menu) {
        List<String> res = new ArrayList<String>();
        for (Component c : menu.getMenuComponents()) {
            // Separators are listed as "-"; any other component that is not a JMenuItem throws
            // ClassCastException.
            res.add(c instanceof JSeparator ? "-" : ((JMenuItem) c).getText());
        }
        return res;
    }
}
