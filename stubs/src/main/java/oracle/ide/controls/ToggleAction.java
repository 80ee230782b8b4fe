/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ToggleAction extends AbstractAction {
    public ToggleAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
