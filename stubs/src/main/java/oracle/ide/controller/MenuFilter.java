/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import java.awt.Component;

/** Decides which menu components the IDE shows. */
public interface MenuFilter {
    boolean isAccepted(Component component);
}
