/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.util;

import java.util.Iterator;

/** A tree of named nodes, each with string properties. */
public interface StructuredPropertyAccess {
    Iterator<StructuredPropertyAccess> getChildNodes(String name);

    StructuredPropertyAccess addChildNode(String name);

    String getProperty(String name, String defaultValue);

    void setProperty(String name, String value);

    int getIntegerProperty(String name, int defaultValue);

    void setIntegerProperty(String name, int value);
}
