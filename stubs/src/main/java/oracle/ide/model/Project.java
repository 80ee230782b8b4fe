/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

import java.net.URL;

public class Project extends Node {
    public Project(URL url) {
        super(url);
    }
}
