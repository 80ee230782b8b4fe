/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide;

import oracle.ide.model.Node;
import oracle.ide.model.Project;

public class Context {
    private Node node;
    private Project project;

    public Context() {
    }

    public Context(Node node) {
        this.node = node;
    }

    public Context(Context other) {
        if (other != null) {
            this.node = other.node;
            this.project = other.project;
        }
    }

    public Node getNode() {
        return node;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
