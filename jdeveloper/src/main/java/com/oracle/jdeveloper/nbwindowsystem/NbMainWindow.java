package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.plaf.AdditionalDefaultsForNbLAF;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuBar;

import oracle.ide.IdeMainWindow;
import oracle.ide.controller.Menubar;
import oracle.ide.editor.EditorManager;

import org.netbeans.core.WindowSystem;
import org.openide.awt.MenuBar;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;

/**
 * The IDE's main window while NetBeans' window system runs: NetBeans takes this frame as its own
 * main window, and builds the frame's menu bar from the menus of the IDE's menu bar.
 */
public class NbMainWindow extends IdeMainWindow {
    private final NbMenubar menubar;
    private final Map<NbEditorContainer, EditorManager> controllers = new HashMap<NbEditorContainer, EditorManager>();
    private boolean started;

    public NbMainWindow() {
        // NetBeans' window system uses the frame with this name, if it exists when it starts.
        setName("NbMainWindow");
        AdditionalDefaultsForNbLAF.resolveLAFDefaults();
        menubar = new NbMenubar(this, Lookup.getDefault().lookup(NbMenuBarFS.class));
    }

    @Override
    public Menubar getMenubar() {
        return menubar;
    }

    /**
     * The first time the window is shown, NetBeans' window system starts and shows it.
     */
    @Override
    public void setVisible(boolean visible) {
        if (!visible || started) {
            super.setVisible(visible);
            return;
        }
        started = true;
        // Editor containers load their editors lazily themselves; NetBeans must restore the
        // containers at once, so that the IDE finds them when it opens documents.
        System.setProperty("nb.core.windows.no.lazy.loading", "true");
        Runnable start = new Runnable() {
            public void run() {
                final WindowSystem ws = Lookup.getDefault().lookup(WindowSystem.class);
                ws.init();
                try {
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() {
                            ws.load();
                            ws.show();
                        }
                    });
                } catch (InterruptedException | InvocationTargetException ex) {
                    Exceptions.printStackTrace(ex);
                }
                final JMenuBar mb = getJMenuBar();
                if (mb instanceof MenuBar) {
                    ((MenuBar) mb).waitFinished();
                }
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        menubar.attachMenuAndPopupListeners(mb);
                    }
                });
            }
        };
        // The window system is initialized off the event thread.
        if (EventQueue.isDispatchThread()) {
            RequestProcessor.getDefault().post(start);
        } else {
            start.run();
        }
    }

    void addControllerProvider(NbEditorContainer container, EditorManager controller) {
        controllers.put(container, controller);
    }

    void removeControllerProvider(NbEditorContainer container) {
        controllers.remove(container);
    }
}
