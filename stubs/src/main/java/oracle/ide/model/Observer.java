/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

public interface Observer {
    void update(Object observed, UpdateMessage change);
}
