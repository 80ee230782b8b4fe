/*
 * Drives NbMenubar over an NbMenuBarFS with no window and reads the resulting folders back. It
 * checks entry names, instance attributes, position and displayName attributes, numbered
 * separators between sections, and "_hidden" entries for menus and actions that are hidden or
 * rejected by the global filter. Each test builds its own NbMenuBarFS and NbMenubar.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import oracle.ide.controller.MenuCustomizationsHelper;
import oracle.ide.controls.ToggleAction;

import org.junit.Test;

/** The rules by which NbMenuBarFS turns the IDE's menu bar into the "Menu" folder. */
public class NbMenuBarFSTest {

    /**
     * Creates an item for text with the given weight and adds it to menu in the given section.
     */
    private static JMenuItem item(NbMenubar bar, JMenu menu, String text, float weight, float section) {
        JMenuItem item = bar.createMenuItem(new ToggleAction(text), weight);
        bar.add(item, menu, section);
        return item;
    }

    @Test
    public void itemsAreNamedAndPlacedBySectionAndWeight() throws Exception {
        NbMenuBarFS fs = new NbMenuBarFS();
        // The root is empty until an NbMenubar is built on it, which adds two entries; the tests
        // read the Menu and Actions folders.
        assertEquals(0, fs.getRoot().getChildren().length);
        NbMenubar bar = new NbMenubar(null, fs);
        assertEquals(2, fs.getRoot().getChildren().length);

        JMenu edit = bar.createMenu("Edit", Integer.valueOf('E'), 2f);
        bar.add(edit);
        JMenu help = bar.createMenu("Help", null, Float.MAX_VALUE);
        bar.add(help);
        // Sections order first and weights order within a section: Cut/Paste (1) and Copy (2) in
        // section 1, then JSeparator-1 and Find, then JSeparator-2 and Replace. The "/" in a name
        // becomes "_".
        item(bar, edit, "Replace", 1f, 3f);
        item(bar, edit, "Find", 1f, 2f);
        item(bar, edit, "Copy", 2f, 1f);
        JMenuItem cutPaste = item(bar, edit, "Cut/Paste", 1f, 1f);

        assertEquals(Arrays.asList("Cut_Paste.instance", "Copy.instance", "JSeparator-1.instance", "Find.instance",
                "JSeparator-2.instance", "Replace.instance"), Arrays.asList(fs.children("Menu/Edit")));
        assertSame(cutPaste, fs.readAttribute("Menu/Edit/Cut_Paste.instance", "instanceCreate"));
        assertEquals(JMenuItem.class.getName(), fs.readAttribute("Menu/Edit/Copy.instance", "instanceClass"));
        assertTrue(fs.readAttribute("Menu/Edit/JSeparator-2.instance", "instanceCreate") instanceof JSeparator);
        assertTrue(fs.folder("Menu/Edit"));
        assertFalse(fs.folder("Menu/Edit/Copy.instance"));

        // Edit's weight of 2 is stored as position 200.0.
        assertEquals(200.0, (Double) fs.readAttribute("Menu/Edit", "position"), 0.001);
        assertEquals(Float.MAX_VALUE * 1000.0, (Double) fs.readAttribute("Menu/Help", "position"), 1e30);
        assertEquals(137, fs.readAttribute("Menu/Edit/Cut_Paste.instance", "position"));
        assertEquals(337, fs.readAttribute("Menu/Edit/JSeparator-1.instance", "position"));
        // The mnemonic E puts "&" before the letter in the display name; Help, with no mnemonic,
        // keeps its plain text.
        assertEquals("&Edit", fs.readAttribute("Menu/Edit", "displayName"));
        assertEquals("Help", fs.readAttribute("Menu/Help", "displayName"));
    }

    @Test
    public void hiddenMenusAndActionsAreListedAsHidden() throws Exception {
        NbMenuBarFS fs = new NbMenuBarFS();
        NbMenubar bar = new NbMenubar(null, fs);
        bar.add(bar.createMenu("File", Integer.valueOf('F'), 1f));
        bar.add(bar.createMenu("View", Integer.valueOf('V'), 2f));
        // Hidden paths are listed with "_hidden" even for Help, which this bar never added. A
        // hidden action directly under Actions gets both ".instance_hidden" and ".shadow_hidden",
        // while one inside a subfolder such as Edit gets only ".instance_hidden".
        MenuCustomizationsHelper.hide("Menu/Help");
        MenuCustomizationsHelper.hide("Actions/Edit/Copy");
        MenuCustomizationsHelper.hide("Actions/Paste");
        // The filter rejects the View menu, so it is listed as View_hidden until clearGlobalFilter
        // brings it back.
        bar.applyGlobalFilter(c -> !(c instanceof JMenu && "View".equals(((JMenu) c).getText())));

        List<String> menus = Arrays.asList(fs.children("Menu"));
        assertEquals(Arrays.asList("File", "View_hidden", "Help_hidden"), menus);
        List<String> actions = Arrays.asList(fs.children("Actions"));
        assertTrue(actions.containsAll(Arrays.asList("Edit", "Paste.instance_hidden", "Paste.shadow_hidden")));
        assertEquals(3, actions.size());
        assertTrue(Arrays.asList(fs.children("Actions/Edit")).contains("Copy.instance_hidden"));

        bar.clearGlobalFilter();
        assertTrue(Arrays.asList(fs.children("Menu")).contains("View"));
    }
}
