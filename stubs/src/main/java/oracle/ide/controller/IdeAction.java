/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.ToggleAction;

/** An action bound to one of the IDE's command ids. */
public class IdeAction extends ToggleAction {
    public static boolean DEBUG = Boolean.getBoolean("ide.action.debug");
    private final int commandId;
    private final Class<?> commandClass;

    public IdeAction(int commandId, Class<?> commandClass) {
        super(Ide.getCmdName(commandId));
        this.commandId = commandId;
        this.commandClass = commandClass;
    }

    public static IdeAction newLocalAction(int commandId, Object controller) {
        return new IdeAction(commandId, Command.class);
    }

    public int getCommandId() {
        return commandId;
    }

    public Class<?> getCommandMetaClass() {
        return commandClass;
    }

    /** The IDE asks the action's controller to update it for the context; the stand-in has no controllers. */
    public void updateAction(Context context) {
    }
}
