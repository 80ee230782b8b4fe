/*
 * Writes the window state that EditorsRestart2RestoreTest restores, so it must run before that
 * test and against the same USER directory. It clears USER and DOCS, shows a main window, and
 * opens six documents: a.txt with an accelerator, b.txt with two editor kinds, c.txt and d.txt
 * plain, and f.txt and e.txt on GoneEditor. GoneEditor is compiled here and can only be loaded
 * through a class loader made here, so a later start sees it as an editor kind that is no longer
 * installed. It then marks the IDE as quitting and saves the window system on the EDT.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.document;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.onEdt;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.open;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import oracle.ide.Ide;
import oracle.ide.editor.TextEditor;

import org.junit.Test;
import org.netbeans.core.WindowSystem;
import org.openide.util.Lookup;

/**
 * The IDE quits with six documents open, two on an editor kind that the next start no longer has;
 * EditorsRestart2RestoreTest starts again on the saved windows.
 */
public class EditorsRestart1SaveTest {
    /**
     * Both directories are shared with the restore test, which points netbeans.user at USER and
     * finds b.txt under DOCS, so the two runs must resolve to the same paths.
     */
    static final File USER = new File("target/nbuser-restart").getAbsoluteFile();
    static final File DOCS = new File("target/restart-docs").getAbsoluteFile();

    @Test
    public void windowSystemSavesTheEditors() throws Exception {
        for (File dir : new File[] {USER, DOCS}) {
            if (dir.exists()) {
                // Deepest paths sort first in reverse order, for example
                // DOCS/gone/GoneEditor.class before DOCS/gone before DOCS, so each directory is
                // already empty when File.delete reaches it.
                try (Stream<Path> old = Files.walk(dir.toPath())) {
                    old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        DOCS.mkdirs();
        // Set before the main window is created, as the restore test also does, so that both runs
        // use the same user directory.
        System.setProperty("netbeans.user", USER.getPath());
        NbMainWindow mw = WindowSystemSupport.createMainWindow();
        WindowSystemSupport.show(mw);
        NbEditorContainer accelerated = open(document(DOCS, "a.txt", TextEditor.class));
        // The restore test expects a.txt to load eagerly because of this accelerator and to report
        // 3, while c.txt comes back with no editor.
        accelerated.getTabGroup().getCurrentTabGroupState().setAccelerator(3);
        open(document(DOCS, "b.txt", TextEditor.class, SecondEditor.class));
        open(document(DOCS, "c.txt", TextEditor.class));
        open(document(DOCS, "d.txt", TextEditor.class));
        File gone = new File(DOCS, "gone");
        File java = new File(gone, "GoneEditor.java");
        gone.mkdirs();
        Files.write(java.toPath(), "public class GoneEditor extends oracle.ide.editor.TextEditor {}".getBytes(StandardCharsets.UTF_8));
        // Compiles against the classpath entry that holds TextEditor, since GoneEditor's source
        // extends it.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", gone.getPath(), "-cp",
                TextEditor.class.getProtectionDomain().getCodeSource().getLocation().getPath(), java.getPath());
        // The parent loader is the test's own, so GoneEditor's superclass is the same TextEditor
        // the IDE uses.
        Class<?> goneEditor = new URLClassLoader(new URL[] {gone.toURI().toURL()}, getClass().getClassLoader()).loadClass("GoneEditor");
        open(document(DOCS, "f.txt", goneEditor));
        // With e.txt's second editor state made current, the saved layout names GoneEditor, and
        // the restore test expects e.txt to fall back to TextEditor.
        NbEditorContainer e = open(document(DOCS, "e.txt", TextEditor.class, goneEditor));
        onEdt(() -> {
            e.getTabGroup().getCurrentSplitPane().setCurrentEditorStatePos(1);
            return null;
        });
        Ide.setQuitting(true);
        onEdt(() -> {
            Lookup.getDefault().lookup(WindowSystem.class).save();
            return null;
        });
    }
}
