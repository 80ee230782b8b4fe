/*
 * Starts a minimal host on the directory named by the netbeans.user property. It gives that
 * directory a module stamp and starts NetBeans' config filesystem, then builds the layer cache
 * from an inline layer on a first start or reuses the stored one, and prints a file read from it.
 * Next it installs the NetBeans-backed main window, dock station and editor manager into the IDE's
 * static accessors and builds the menus. Last it shows the window and opens two documents on the
 * event thread.
 */
package com.oracle.jdeveloper.example;

import com.oracle.jdeveloper.extcache.LayerCacheImpl;
import com.oracle.jdeveloper.nbwindowsystem.NbDockStation;
import com.oracle.jdeveloper.nbwindowsystem.NbEditorManager;
import com.oracle.jdeveloper.nbwindowsystem.NbMainWindow;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JMenu;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.MenuCustomizationsHelper;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.ToggleAction;
import oracle.ide.docking.DockStation;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.TextEditor;
import oracle.ide.model.Node;
import oracle.ideimpl.IdeMenus;
import oracle.ideimpl.extension.LayerCache;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

/**
 * Plays the IDE's part, and no more: it loads the extension's layer cache, hands the main window,
 * dock station and editor manager to the IDE's API, makes its menus, shows the main window and
 * opens two documents. Closing the window ends the process.
 */
public final class Main {
    /**
     * One Example folder holding hello.txt; it is parsed only on a start where no stored cache was
     * found.
     */
    private static final String LAYER = "<filesystem><folder name='Example'>"
            + "<file name='hello.txt'><![CDATA[Hello from the layer cache]]></file></folder></filesystem>";

    /** A second kind of editor of the IDE, so that one document has two. */
    public static class OutlineEditor extends TextEditor {
        @Override
        public String getEditorName() {
            // The editor's name, which SplitPaneState uses as the title of this editor's tab page.
            return "Outline";
        }
    }

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The netbeans.user property must be set: new File(null) throws a NullPointerException.
        File user = new File(System.getProperty("netbeans.user"));
        // The directories are made first, because createNewFile throws an IOException when the
        // parent directory is missing.
        new File(user, "config/Modules").mkdirs();
        new File(user, "config/Modules/stamp").createNewFile();
        // Called before the cache is built or read, as in the first-start test, which notes that
        // it registers NetBeans' URL handlers.
        FileUtil.getConfigRoot();
        LayerCache cache = new LayerCacheImpl();
        // On a later start the stored cache is already loaded, so the layer is not parsed again.
        if (!cache.isCacheLoaded()) {
            cache.init(Collections.singletonList(
                    new LayerCache.ExtXmlBuffer("example.xml", LAYER.getBytes(StandardCharsets.UTF_8))));
        }
        // The path is relative to the cache root: folder Example, then file hello.txt.
        FileObject hello = cache.getRoot().getFileObject("Example/hello.txt");
        System.out.println("Layer cache: " + hello.getPath() + " = " + hello.asText());

        NbMainWindow mainWindow = new NbMainWindow();
        // The three installs come before any menu or editor call, since both of those go through
        // the installed objects.
        Ide.setMainWindow(mainWindow);
        DockStation.setDockStation(new NbDockStation());
        EditorManager.setEditorManager(new NbEditorManager());
        mainWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Ide.setQuitting(true);
            }
        });

        // The IDE's menu bar has its own Window menu, and hides NetBeans' menus it has no counterpart of.
        MenuCustomizationsHelper.hide("Menu/GoTo");
        MenuCustomizationsHelper.hide("Menu/Tools");
        Menubar menubar = Ide.getMenubar();
        // Integer.valueOf('F') boxes the character code of F, which is 70.
        JMenu file = menubar.createMenu("File", Integer.valueOf('F'), 1f);
        menubar.add(file);
        // New and Open go into the File menu made above.
        menubar.add(menubar.createMenuItem(new ToggleAction("New"), 1f), file, 1f);
        menubar.add(menubar.createMenuItem(new ToggleAction("Open"), 2f), file, 1f);
        menubar.add(menubar.createMenu("View", Integer.valueOf('V'), 2f));
        // Finds the Window menu, or makes it if it does not exist yet.
        IdeMenus.findOrCreateJMenu("Window");

        // main does not run on the event thread, so the first setVisible starts NetBeans' window
        // system synchronously; the editor mode exists before the documents below are opened.
        mainWindow.setVisible(true);

        File docs = new File(System.getProperty("java.io.tmpdir"), "nb-bridge-example");
        docs.mkdirs();
        // The files are rewritten on every start, because Files.write truncates an existing file.
        final URL readme = write(docs, "readme.txt", "A document with one editor.");
        final URL notes = write(docs, "notes.txt", "A document with two editors: Text and Outline.");
        // Opening editors creates Swing components, so it runs on the event thread; invokeAndWait
        // holds main until both documents are open.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                EditorManager.getEditorManager().openEditor(new Context(new Node(readme, TextEditor.class)));
                // This node lists two editor classes, so its container gets two editor tabs, Text
                // and Outline.
                EditorManager.getEditorManager().openEditor(new Context(new Node(notes, TextEditor.class, OutlineEditor.class)));
            }
        });
    }

    /**
     * Returns the file's URL, which NbEditorManager uses to match a document to its container.
     */
    private static URL write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f.toURI().toURL();
    }
}
