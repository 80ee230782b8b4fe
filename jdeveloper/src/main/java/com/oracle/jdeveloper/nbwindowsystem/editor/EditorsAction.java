/*
 * Adds a Window menu entry that lists the editor tabs of the active editor container's current
 * split pane as radio items. The action only supplies a menu presenter, and that menu rebuilds its
 * items whenever the menu system asks for them. Each rebuild goes from the activated top component
 * to its tab group and current split pane, then reads page labels and the selected position from
 * that pane's state. Choosing an item selects the matching page on the pane's tab control.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.controls.customtab.DefaultCustomTabPage;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.awt.DynamicMenuContent;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

@ActionID(category = "Window", id = "com.oracle.jdeveloper.nbwindowsystem.editor.EditorsAction")
@ActionRegistration(displayName = "#CTL_EditorAction", lazy = false)
@ActionReference(path = "Menu/Window", position = 2000)
public class EditorsAction extends AbstractAction implements Presenter.Menu{

    
    public EditorsAction(){
        // The same bundle key also labels the menu that the presenter builds.
        super(NbBundle.getMessage(EditorsAction.class, "CTL_EditorAction"));
    }
    
    @Override
    public void actionPerformed(ActionEvent ev) {
        // Not expected to run, because the menu presenter stands in for this action in the menu;
        // with assertions enabled, a direct call fails here.
        assert false;
    }

    @Override
    public JMenuItem getMenuPresenter() {
        // A new menu is created on each call, and its items are filled in later by the
        // dynamic-content callbacks.
        JMenu menu = new UpdatingMenu();            
        String label = NbBundle.getMessage(EditorsAction.class, "CTL_EditorAction");
        // Mnemonics turns an ampersand marker in the label into the menu's mnemonic.
        Mnemonics.setLocalizedText(menu, label);
        return menu;
    }
    
    /**
     * Menu whose items are rebuilt from the active editor's tabs each time the menu system
     * refreshes it.
     */
    private final static class UpdatingMenu extends JMenu implements DynamicMenuContent{
         @Override
        public JComponent[] synchMenuPresenters(JComponent[] items) {
            // The items passed in are ignored; the menu is rebuilt from scratch and returned as
            // the only presenter.
            return getMenuPresenters();
        }

        @Override
        public JComponent[] getMenuPresenters() {
            assert SwingUtilities.isEventDispatchThread() : "Must be called from AWT";

            // Clears the items from the last build so that tabs closed since then do not linger.
            this.removeAll();
            final TopComponent tc = WindowManager.getDefault().getRegistry().getActivated();
            // Any other kind of activated component, or none at all, leaves the menu empty and
            // disabled.
            if(tc instanceof NbEditorContainer){
                this.setEnabled(true);
                final NbEditorContainer container = (NbEditorContainer) tc;
                final ButtonGroup group = new ButtonGroup();
                final TabGroup tg = container.getTabGroup();
                SplitPane split = null;
                // A missing tab group or split pane also ends with an empty, disabled menu.
                if(tg != null){
                    split = tg.getCurrentSplitPane();
                }
                if(null != split){
                    final SplitPaneState splitState = split.getSplitPaneState();
                    final CustomTab tabs = split._editorTabs;
                    final DefaultListModel tabModel = splitState.getEditorsModel();
                    // A single open editor leaves nothing to switch to, so fewer than two pages
                    // disables the menu.
                    if(tabModel.getSize() >= 2){
                        for(int i=0; i< tabModel.getSize(); i++){
                            final DefaultCustomTabPage tabPage = (DefaultCustomTabPage) tabModel.get(i);
                            // Copies the loop index into a final local so that each listener
                            // selects its own page; with three pages, the second item selects page
                            // 1.
                            final int tabIndex = i;
                            final JRadioButtonMenuItem item = new JRadioButtonMenuItem();
                            String label = tabPage.getLabel();
                            // The first page without a label disables the whole menu and returns
                            // at once, keeping any items already added.
                            if(null == label){
                                this.setEnabled(false);
                                return new JComponent[]{this};
                            }
                            item.setText(tabPage.getLabel());
                            item.setToolTipText(tabPage.getTooltip());
                            item.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent event) {
                                    tabs.setSelectedPage(tabIndex);
                                }
                            });
                            // Checks the item at the split state's current editor position; with
                            // position 1, only the second item is selected, and the button group
                            // keeps the selection to one item.
                            item.setSelected(i == splitState.getCurrentEditorStatePos());
                            group.add(item);
                            this.add(item);
                        }
                    }else{
                        this.setEnabled(false);
                    }
                }else{
                   this.setEnabled(false); 
                }
                
            }else{
                this.setEnabled(false);
            }
            return new JComponent[]{this};
        }
    }
}
