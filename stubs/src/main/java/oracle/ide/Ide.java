/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.ide.controller.Menubar;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.javatools.ui.NotificationDisplayer;

public final class Ide {
    private static IdeMainWindow mainWindow;
    private static NotificationDisplayer notificationDisplayer = new NotificationDisplayer();
    private static boolean starting;
    private static boolean quitting;
    private static Workspace activeWorkspace;
    private static Project activeProject;
    private static IdeArgs ideArgs = new IdeArgs();
    private static final List<String> commands = new ArrayList<String>();

    private Ide() {
    }

    public static IdeMainWindow getMainWindow() {
        return mainWindow;
    }

    public static void setMainWindow(IdeMainWindow window) {
        mainWindow = window;
    }

    public static Menubar getMenubar() {
        return mainWindow.getMenubar();
    }

    public static NotificationDisplayer getNotificationDisplayer() {
        return notificationDisplayer;
    }

    public static void setNotificationDisplayer(NotificationDisplayer displayer) {
        notificationDisplayer = displayer;
    }

    public static boolean isRunning() {
        return !quitting;
    }

    public static boolean isStarting() {
        return starting;
    }

    public static void setStarting(boolean b) {
        starting = b;
    }

    public static boolean isQuitting() {
        return quitting;
    }

    public static void setQuitting(boolean b) {
        quitting = b;
    }

    public static Workspace getActiveWorkspace() {
        return activeWorkspace;
    }

    public static void setActiveWorkspace(Workspace workspace) {
        activeWorkspace = workspace;
    }

    public static Project getActiveProject() {
        return activeProject;
    }

    public static void setActiveProject(Project project) {
        activeProject = project;
    }

    public static IdeArgs getIdeArgs() {
        return ideArgs;
    }

    public static void setIdeArgs(String... args) {
        ideArgs = new IdeArgs(args);
    }

    public static synchronized int findOrCreateCmdID(String name) {
        if (!commands.contains(name)) {
            commands.add(name);
        }
        return commands.indexOf(name);
    }

    public static synchronized String getCmdName(int id) {
        return id >= 0 && id < commands.size() ? commands.get(id) : null;
    }

    /** The IDE's command line. */
    public static final class IdeArgs {
        private final List<String> args;

        IdeArgs(String... args) {
            this.args = Arrays.asList(args);
        }

        public boolean hasArg(String arg) {
            return args.contains(arg);
        }
    }
}
