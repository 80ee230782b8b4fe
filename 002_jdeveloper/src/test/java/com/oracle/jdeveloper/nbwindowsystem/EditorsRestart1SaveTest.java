package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.document;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.onEdt;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.open;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import oracle.ide.Ide;
import oracle.ide.editor.TextEditor;

import org.junit.Test;
import org.netbeans.core.WindowSystem;
import org.openide.util.Lookup;

/** The IDE quits with four documents open; EditorsRestart2RestoreTest starts again on the saved windows. */
public class EditorsRestart1SaveTest {
    static final File USER = new File("target/nbuser-restart").getAbsoluteFile();
    static final File DOCS = new File("target/restart-docs").getAbsoluteFile();

    @Test
    public void windowSystemSavesTheEditors() throws Exception {
        for (File dir : new File[] {USER, DOCS}) {
            if (dir.exists()) {
                try (Stream<Path> old = Files.walk(dir.toPath())) {
                    old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
        }
        DOCS.mkdirs();
        System.setProperty("netbeans.user", USER.getPath());
        NbMainWindow mw = WindowSystemSupport.createMainWindow();
        WindowSystemSupport.show(mw);
        NbEditorContainer accelerated = open(document(DOCS, "a.txt", TextEditor.class));
        accelerated.getTabGroup().getCurrentTabGroupState().setAccelerator(3);
        open(document(DOCS, "b.txt", TextEditor.class, SecondEditor.class));
        open(document(DOCS, "c.txt", TextEditor.class));
        open(document(DOCS, "d.txt", TextEditor.class));
        Ide.setQuitting(true);
        onEdt(() -> {
            Lookup.getDefault().lookup(WindowSystem.class).save();
            return null;
        });
    }
}
