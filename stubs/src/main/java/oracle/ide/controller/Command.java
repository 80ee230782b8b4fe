/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controller;

import oracle.ide.Context;

public class Command {
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
