/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import oracle.ide.Context;

public final class CommandProcessor {
    private CommandProcessor() {
    }

    /** Creates the command of the given class for the context; null when it can't be created. */
    public static Command createCommandFromMeta(Class<?> metaClass, Context context) {
        try {
            Command command = (Command) metaClass.getDeclaredConstructor().newInstance();
            command.setContext(context);
            return command;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
