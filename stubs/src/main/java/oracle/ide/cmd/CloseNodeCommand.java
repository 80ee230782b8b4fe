/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.cmd;

import java.util.Iterator;

import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.model.Node;

/** Closes documents; before that, saves the dirty ones. */
public class CloseNodeCommand extends Command {

    public void clearAffectedNodes() {
    }

    /** Saves each dirty node; 1 would mean the user cancelled, which this stand-in never asks. */
    public int checkSave(Iterator<Node> nodes) {
        while (nodes.hasNext()) {
            Node node = nodes.next();
            if (node.isDirty()) {
                node.save();
            }
        }
        return 0;
    }

    public void close(Iterator<Node> nodes, Context context, boolean checkSave, boolean closeDependents) {
        while (nodes.hasNext()) {
            nodes.next().close();
        }
    }
}
