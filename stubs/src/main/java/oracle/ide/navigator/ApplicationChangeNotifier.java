/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.navigator;

import oracle.ide.model.Workspace;

public interface ApplicationChangeNotifier {
    Workspace currentApplication();
}
