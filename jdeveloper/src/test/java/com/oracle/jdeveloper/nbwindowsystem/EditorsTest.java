/*
 * Opens documents through IDE nodes and checks that each becomes an NbEditorContainer tab. The
 * checks cover its title, tooltip and icon, activation keeping EditorManager's current editor in
 * step, one sub-component per editor kind, the tab actions (split, unsplit, clone, reopen), the
 * dirty title, closing, and the Window > Editors menu. Both tests share one main window and one
 * temp directory, both made once in showMainWindow. Because containers opened earlier stay open,
 * the container counts are compared with a snapshot rather than fixed numbers.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.action;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.containers;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.document;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.menu;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.onEdt;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.open;
import static com.oracle.jdeveloper.nbwindowsystem.WindowSystemSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oracle.jdeveloper.nbwindowsystem.editor.SplitEditorAction;
import com.oracle.jdeveloper.nbwindowsystem.editor.UnSplitEditorAction;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;

import oracle.ide.editor.EditorManager;
import oracle.ide.editor.TextEditor;
import oracle.ide.model.Node;
import oracle.ideimpl.IdeMenus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openide.windows.TopComponent;

/** Documents that the IDE opens become NbEditorContainer tabs in NetBeans' editor mode. */
public class EditorsTest {
    private static NbMainWindow mw;
    private static File dir;

    @BeforeClass
    public static void showMainWindow() throws Exception {
        mw = WindowSystemSupport.createMainWindow();
        // The Window menu is made before the window is shown; the second test looks for an
        // "Editors" submenu inside it.
        IdeMenus.findOrCreateJMenu("Window");
        WindowSystemSupport.show(mw);
        dir = Files.createTempDirectory("docs").toFile();
    }

    /**
     * Returns display names with the active one marked, for example ["TextEditor*", "Second"] for
     * b.txt when TextEditor is current; a document with a single editor kind yields an empty list.
     */
    private static List<String> subComponents(NbEditorContainer container) {
        List<String> res = new ArrayList<String>();
        for (TopComponent.SubComponent sc : container.getSubComponents()) {
            res.add(sc.getDisplayName() + (sc.isActive() ? "*" : ""));
        }
        return res;
    }

    @Test
    public void documentsAreEditorTabs() throws Exception {
        Node a = document(dir, "a.txt", TextEditor.class);
        Node b = document(dir, "b.txt", TextEditor.class, SecondEditor.class);
        EditorManager em = EditorManager.getEditorManager();
        NbEditorContainer ca = open(a);
        NbEditorContainer cb = open(b);
        assertTrue(containers().containsAll(Arrays.asList(ca, cb)));
        assertEquals("a.txt", ca.getDisplayName());
        // The tooltip is the path of the document's URL.
        assertEquals(a.getURL().getPath(), ca.getToolTipText());
        assertNotNull(ca.getIcon());

        // Activation goes through the EDT, and the assertion after it expects EditorManager to
        // follow the activated tab.
        onEdt(() -> {
            ca.requestActive();
            return null;
        });
        assertSame(ca.getEditor(), em.getCurrentEditor());
        onEdt(() -> {
            cb.requestActive();
            return null;
        });
        assertSame(cb.getEditor(), em.getCurrentEditor());
        assertTrue(em.getAllEditors().containsAll(Arrays.asList(ca.getEditor(), cb.getEditor())));
        assertEquals(Arrays.asList("TextEditor*", "Second"), subComponents(cb));
        assertEquals(Arrays.asList(), subComponents(ca));

        // getActions can hold null slots, so names keeps null for them instead of calling getValue
        // on them.
        List<Object> names = new ArrayList<Object>();
        for (Action action : cb.getActions()) {
            names.add(action == null ? null : action.getValue(Action.NAME));
        }
        assertTrue(names.containsAll(Arrays.asList("C&lone", "Split Side by Side", "Split Top and Bottom", "Unsplit",
                "Reopen Closed Editor", "working-set-add-to-working-set")));

        onEdt(() -> {
            action(cb, SplitEditorAction.class, "Split Side by Side").actionPerformed(null);
            return null;
        });
        // Splitting replaces the tab group's first child with a horizontal JSplitPane. While the
        // tab is split, the split action is disabled, and unsplitting removes the pane again.
        Component split = cb.getTabGroup().getComponent(0);
        assertTrue(split instanceof JSplitPane && ((JSplitPane) split).getOrientation() == JSplitPane.HORIZONTAL_SPLIT);
        assertFalse(action(cb, SplitEditorAction.class, null).isEnabled());
        onEdt(() -> {
            action(cb, UnSplitEditorAction.class, null).actionPerformed(null);
            return null;
        });
        assertFalse(cb.getTabGroup().getComponent(0) instanceof JSplitPane);

        onEdt(() -> {
            b.markDirty(true);
            return null;
        });
        // A dirty document gets an italic HTML title.
        assertEquals("<html><i>b.txt", cb.getHtmlDisplayName());

        // close returns true, the document is saved and no longer open, and both the container and
        // its editor are gone from the lists.
        assertTrue(onEdt(() -> cb.close()));
        assertFalse(b.isDirty()); // saved by the IDE's close command
        assertFalse(b.isOpen());
        assertFalse(containers().contains(cb));
        assertFalse(em.getAllEditors().contains(cb.getEditor()));

        // The action is taken from ca, yet it reopens b.txt, the last editor closed, in a new
        // container that becomes the activated one.
        onEdt(() -> {
            action(ca, AbstractAction.class, "Reopen Closed Editor").actionPerformed(null);
            return null;
        });
        NbEditorContainer reopened = (NbEditorContainer) TopComponent.getRegistry().getActivated();
        assertTrue(b.isOpen() && reopened != cb && containers().contains(reopened));

        int count = containers().size();
        // Opening a node that is already open returns its existing container and adds no tab.
        assertSame(ca, open(a));
        assertEquals(count, containers().size());

        onEdt(() -> {
            action(ca, Action.class, "C&lone").actionPerformed(null);
            return null;
        });
        // The clone appears asynchronously, hence waitFor. Closing node a then removes both the
        // original and the clone: count + 1 - 2 = count - 1.
        waitFor(() -> containers().size() == count + 1);
        onEdt(() -> {
            a.close(); // the IDE closes the document
            return null;
        });
        waitFor(() -> containers().size() == count - 1);
    }

    @Test
    public void editorsMenuListsTheEditorsOfTheActiveDocument() throws Exception {
        NbEditorContainer one = open(document(dir, "one.txt", TextEditor.class));
        NbEditorContainer two = open(document(dir, "two.txt", TextEditor.class, SecondEditor.class));
        JMenuBar nb = onEdt(() -> mw.getJMenuBar());
        // The Window menu's popup is shown and hidden so that its items are filled in before the
        // Editors submenu is searched.
        JMenu editors = onEdt(() -> {
            JMenu window = menu(nb, "Window");
            window.setPopupMenuVisible(true);
            window.setPopupMenuVisible(false);
            for (Component c : window.getMenuComponents()) {
                if (c instanceof JMenu && "Editors".equals(((JMenu) c).getText())) {
                    return (JMenu) c;
                }
            }
            return null;
        });
        assertTrue(editors.isEnabled());
        List<JRadioButtonMenuItem> items = new ArrayList<JRadioButtonMenuItem>();
        for (Component c : editors.getMenuComponents()) {
            items.add((JRadioButtonMenuItem) c);
        }
        // One radio item per editor kind of two.txt, the active document, with the current kind
        // selected; clicking the second item switches two.txt to SecondEditor.
        assertEquals(2, items.size());
        assertEquals("TextEditor", items.get(0).getText());
        assertTrue(items.get(0).isSelected() && !items.get(1).isSelected());
        onEdt(() -> {
            items.get(1).doClick();
            return null;
        });
        assertTrue(two.getEditor() instanceof SecondEditor);

        // No popup is shown here, so the presenters are synced directly after activating one.txt;
        // it has a single editor kind, so the menu turns disabled.
        onEdt(() -> {
            one.requestActive();
            ((org.openide.awt.DynamicMenuContent) editors).synchMenuPresenters(null);
            return null;
        });
        assertFalse(editors.isEnabled());
    }
}
