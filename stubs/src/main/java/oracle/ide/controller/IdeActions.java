/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import oracle.ide.Ide;
import oracle.ide.cmd.CloseNodeCommand;

public final class IdeActions {
    private static final IdeAction FILE_CLOSE =
        new IdeAction(Ide.findOrCreateCmdID("File.Close"), CloseNodeCommand.class);

    private IdeActions() {
    }

    public static IdeAction getFileCloseAction() {
        return FILE_CLOSE;
    }
}
