/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

import java.net.URL;

public class Workspace extends Node {
    private final Project activeProject;

    public Workspace(URL url, Project activeProject) {
        super(url);
        this.activeProject = activeProject;
    }

    public Project getActiveProject() {
        return activeProject;
    }
}
