/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.layout;

public final class ViewId {
    private final String id;

    public ViewId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ViewId && ((ViewId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
