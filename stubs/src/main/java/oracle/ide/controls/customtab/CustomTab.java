/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controls.customtab;

import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** A strip of tabs, one per page of its model; a click on a tab selects that page. */
public class CustomTab extends JPanel {
    private final ListModel model;
    private int selected = -1;

    public CustomTab(ListModel model) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 1));
        this.model = model;
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                rebuild();
            }

            public void intervalRemoved(ListDataEvent e) {
                rebuild();
            }

            public void contentsChanged(ListDataEvent e) {
                rebuild();
            }
        });
        rebuild();
    }

    private void rebuild() {
        removeAll();
        for (int i = 0; i < model.getSize(); i++) {
            DefaultCustomTabPage page = (DefaultCustomTabPage) model.getElementAt(i);
            JLabel tab = new JLabel(page.getLabel(), page.getIcon(), JLabel.LEFT);
            tab.setToolTipText(page.getTooltip());
            tab.setBorder(BorderFactory.createEtchedBorder());
            tab.setEnabled(i == selected);
            final int index = i;
            tab.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    setSelectedPage(index);
                }
            });
            add(tab);
        }
        revalidate();
        repaint();
    }

    public int getSelectedPage() {
        return selected;
    }

    public void setSelectedPage(int index) {
        if (index == selected || index < 0 || index >= model.getSize()) {
            return;
        }
        selected = index;
        rebuild();
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
}
