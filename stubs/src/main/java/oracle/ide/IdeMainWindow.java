/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide;

import javax.swing.JFrame;

import oracle.ide.controller.Menubar;

/** The IDE's main window; the one in use gives the IDE its menu bar. */
public abstract class IdeMainWindow extends JFrame {
    public abstract Menubar getMenubar();
}
