/*
 * Hosts a tabbed group of IDE editors for one document inside a window-system TopComponent, and
 * passes the window's open, show, activate, deactivate, hide and close callbacks on to the IDE's
 * EditorManager. Tab title, icon and tooltip follow the current editor or node through a node
 * listener and an observer. Persistence writes a clone id and a layout string. On read, the
 * TabGroup is built at once or deferred until the container is first shown, and the props are
 * parsed lazily from the layout. Clones share an id, so on open they join the original's
 * reference. When the last one closes, the document and its dependent nodes are closed.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import com.oracle.jdeveloper.nbwindowsystem.editor.EditorState;
import com.oracle.jdeveloper.nbwindowsystem.editor.EditorUtil;
import com.oracle.jdeveloper.nbwindowsystem.editor.NbAcceleratorsActions;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitEditorAction;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitPane;
import com.oracle.jdeveloper.nbwindowsystem.editor.SplitPaneState;
import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroup;
import com.oracle.jdeveloper.nbwindowsystem.editor.TabGroupState;
import com.oracle.jdeveloper.nbwindowsystem.editor.UnSplitEditorAction;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.IdeActions;
import oracle.ide.controller.MenuCustomizationsHelper;
import oracle.ide.controls.customtab.CustomTab;
import oracle.ide.controls.customtab.DefaultCustomTabPage;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.RecentFile;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.ide.navigator.ApplicationChangeNotifier;
import oracle.ide.resource.IdeArb;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ideimpl.editor.LazyIconsCacheUtil;
import oracle.ideimpl.editor.RecentFilesLRU;
import oracle.javatools.util.MultiMap;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;
import org.xml.sax.SAXException;

/**
 * The editor shown is always the current editor of tabGroup, so most methods first check
 * getEditor() for null, which marks a container whose layout is not loaded yet or has no editor.
 */
public class NbEditorContainer extends JDevTopComponent {
    /**
     * Read once from the system property; true forces readExternal to build the TabGroup at once
     * instead of deferring it.
     */
    private static boolean LAZY_LOADING_DISABLED = Boolean.getBoolean("lazy.loading.editors.disabled");
    /**
     * Stays false until componentOpened runs with an editor, so componentShowing knows it must
     * still load the group and replay the open and activate steps.
     */
    private boolean initialized = false;
    private TabGroup tabGroup;
    /**
     * One-shot flag set by requestActiveWithoutFocus and cleared at the end of componentActivated,
     * so only the next activation skips focusing the editor.
     */
    private boolean noFocusOnActivation;
    /**
     * Source of ids shared between a container and its clones; readExternal raises it past
     * restored ids so new clones never reuse one.
     */
    private static final AtomicInteger cloneCounter = new AtomicInteger();
    /**
     * Stays -1 until the container is first cloned or an id is read back; findClone ignores
     * containers with a negative id.
     */
    private int cloneId = -1;
    /**
     * Serialized layout string, parsed into props on demand by loadProps.
     */
    private String layout;
    private NbStructuredPropertyAccess props;
    /**
     * Set when componentShowing finishes a deferred load, and consumed once by
     * forceFocusWhenFirstOpen.
     */
    private boolean forceFocusWhenFirstOpen;
    /**
     * Set from outside through setClosing; while true, componentOpened and componentShowing do
     * nothing.
     */
    private boolean closing;
    private final static TopComponent.SubComponent[] EMPTY_SUB_COMP_ARRAY = new TopComponent.SubComponent[0];
    private static final String UNDO_CLOSE_EDITOR_ACTION_NAME = IdeArb.getString(548);
    /**
     * Read from a system property; like LAZY_LOADING_DISABLED, it forces the TabGroup to be built
     * at once in readExternal.
     */
    private final static boolean MIGRATION_STARTED = Boolean.getBoolean("window.manager.not.migration.started");

    public NbEditorContainer() {
        this.tabGroup = null;
    }

    /**
     * Takes the group that owns the given state, so the container shows every state of that group
     * and not only the one passed in.
     */
    public NbEditorContainer(TabGroupState tabGroupState) {
        this();
        tabGroup = tabGroupState.getParentTabGroup();
    }

    @Override
    public int getPersistenceType() {
        return PERSISTENCE_ONLY_OPENED;
    }

    @Override
    public SubComponent[] getSubComponents() {
        // Sub-components list the editors of the first split pane of the first tab-group state,
        // each with a listener that selects that editor's tab. With three editors and the second
        // one current, three entries come back and only index 1 is marked active.
        if (tabGroup != null && tabGroup.getTabGroupState(0) != null) {
            final SplitPaneState sps = tabGroup.getTabGroupState(0).getSplitPaneState(0);
            ListModel editors = sps.getEditorsModel();
            if (editors.getSize() < 2) {  //only show children if there are at least two docs
                return new SubComponent[0];
            }
            SubComponent[] res = new SubComponent[editors.getSize()];
            sps.getCurrentEditorState();
            for(int i=0; i < res.length; i++){
                final DefaultCustomTabPage e = (DefaultCustomTabPage) editors.getElementAt(i);
                final int editorPos = i;
                // editorPos is copied into a final local because the anonymous listener needs a
                // fixed index for its own page.
                res[i] = new SubComponent(e.getLabel(), e.getTooltip(), new ActionListener(){

                    public void actionPerformed(ActionEvent ev) {
                        sps.getSplitPane().getEditorTabs().setSelectedPage(editorPos);
                    }
                }, i==sps.getCurrentEditorStatePos());
            }
            return res;
        } else {
            return EMPTY_SUB_COMP_ARRAY;
        }
    }

    @Override
    public void componentOpened() {
        // A container marked as closing must not register listeners or notify the manager again.
        if (isClosing()) {
            return;
        }
        // Joins an already open container with the same clone id before the framework's open logic
        // runs.
        findClone();
        super.componentOpened();
        Editor editor = getEditor();
        // No editor yet means the layout is still deferred. The tab gets the icon cached for its
        // URL, and initialized stays false so componentShowing does the real open later.
        if (editor == null) {
            Image imageIcon = ImageUtilities.icon2Image(LazyIconsCacheUtil.loadIcon(this.getURL()));
            if (imageIcon != null) {
                this.setIcon(imageIcon);
            }
            return;
        }
        Node node = null;
        if (null != editor) {
            node = editor.getContext().getNode();
        }
        // Listeners added here are removed in componentClosed; they keep the tab title and icon in
        // step with renames and dirty-state changes.
        if (null != node) {
            node.addNodeListener(nodeListener);
            node.attach(observer);
        }

        // The title is set only on the first real open; later updates come from the listeners.
        if (!initialized) {
            initialized = true;
            if (null != tabGroup) {
                updateEditorTitle(node);
            }
        }
        // The manager learns of the open before the node gets a close listener and the main window
        // gets this container as a controller provider.
        notifyEditorManager(NbEditorManager.EditorEvent.Opened, editor);
        NbEditorManager.getInstance().addNodeCloseListener(node);
        if (Ide.getMainWindow() instanceof NbMainWindow) {
            NbMainWindow mainWindow = (NbMainWindow) Ide.getMainWindow();
            mainWindow.addControllerProvider(this, NbEditorManager.getInstance());
        }
    }

    @Override
    public void componentClosed() {
        // The cached icon for this URL is dropped only while the IDE runs, so icons cached at
        // shutdown by writeExternal survive.
        if (Ide.isRunning()) {
            LazyIconsCacheUtil.removeIcon(this.getURL());
        }
        Editor editor = getEditor();
        if (editor == null) {
            return;
        } 
        super.componentClosed();
        // Deactivated is sent before Closed, so the manager never sees a closed editor that is
        // still active.
        notifyEditorManager(NbEditorManager.EditorEvent.Deactivated, editor);
        notifyEditorManager(NbEditorManager.EditorEvent.Closed, editor);
        Context context = editor.getContext();
        if (context != null && context.getNode() != null ) {
            Node node = context.getNode();
            node.removeNodeListener(nodeListener);
            node.detach(observer);
        }
        // isCloseLast, set by closeLast, decides whether the document's nodes are closed as well
        // as its editors.
        if(tabGroup != null){
            closeEditors(isCloseLast);
        }
        if (Ide.getMainWindow() instanceof NbMainWindow) {
            NbMainWindow mainWindow = (NbMainWindow) Ide.getMainWindow();
            mainWindow.removeControllerProvider(this);
        }
        cleanUp();
        // Once no editor remains, the active workspace and project are taken from the Application
        // Navigator's current application, or cleared to null when it has none.
        if ( EditorManager.getEditorManager().getAllEditors().size() == 0 ) {
            /* getting the remaining workspace and project from App Nav after close */
            Dockable dockable = DockStation.getDockStation().getDockable( new ViewId( "ApplicationNavigatorWindow.ApplicationNavigatorName" ) );
            if( dockable instanceof ApplicationChangeNotifier ){
                ApplicationChangeNotifier acn = (ApplicationChangeNotifier)dockable;
                Workspace workspace = acn.currentApplication();
                Ide.setActiveWorkspace(workspace);
                Project project = workspace!=null?workspace.getActiveProject():null;
                Ide.setActiveProject(project);
            }
        }
    }

    /**
     * Closes every editor in the group and, when isLast is true, also closes the still-open nodes
     * that belong to them, grouped by each state's context.
     */
    private void closeEditors(boolean isLast){
        // The current editor is recorded as the recent file only while its node is still open,
        // which lets UndoCloseEditorAction reopen it.
        Editor editor = getEditor();
        if (editor != null && editor.getContext() != null && 
            editor.getContext().getNode() != null && editor.getContext().getNode().isOpen()) {
            NbEditorManager.getInstance().setEditorForRecentFile(editor);
        }
        // Nodes are collected before tabGroup.closeEditors() runs, so they are read from the
        // states as they were while the editors were open.
        MultiMap<Context, Node> contextsAndDocs = new MultiMap<Context, Node>();
        //Collect the nodes per context
        int tabGroupStateCount = this.tabGroup.getTabGroupStateCount();
        for (int j = 0; j < tabGroupStateCount; ++j) {
            TabGroupState tabGroupState = this.tabGroup.getTabGroupState(j);
            Context context = new Context(tabGroupState.getContext());
            contextsAndDocs.addAll(context, collectEditorNodes(tabGroupState));
        }

        IdeAction closeNodeAction = IdeActions.getFileCloseAction();
        // Builds the command the IDE registers for File Close, and falls back to a plain
        // CloseNodeCommand when that meta class yields some other command type.
        Command closeNodeCommandObject = CommandProcessor.createCommandFromMeta(closeNodeAction.getCommandMetaClass(), new Context());
        CloseNodeCommand cmd;
        if (closeNodeCommandObject instanceof CloseNodeCommand) {
            cmd = (CloseNodeCommand) closeNodeCommandObject;
        } else {
            cmd = new CloseNodeCommand();
        }

        this.tabGroup.closeEditors();
        // When this is not the last clone, only the editors of this container go away and the
        // shared document stays open.
        if (!isLast) {
            return;
        }
        // Each context gets its own close call. Its affected nodes are cleared first so nodes from
        // an earlier context are not carried over.
        for (Map.Entry<Context, Collection<Node>> entry : contextsAndDocs.entrySet()) {
            Context context = entry.getKey();
            Collection<Node> lstDocs = entry.getValue();
            cmd.setContext(context);
            cmd.clearAffectedNodes();
            assert (lstDocs != null) : "Bug 6157300 occurred with context " + context;
            //Only close the nodes that are still open
            Collection<Node> openedNodes = new HashSet<Node>();
            for (Node node : lstDocs) {
                if (node != null && node.isOpen()) {
                    openedNodes.add(node);
                }
            }
            // The HashSet drops duplicates, and nodes that an earlier context or editor already
            // closed are skipped.
            cmd.close(openedNodes.iterator(), context, false, true);
        }
    }
    
    /**
     * Returns the state's document node first, then every dependent node of each editor in every
     * split pane, in order of first appearance. The set stops a node shared by two editors from
     * being listed twice.
     */
    private Collection<Node> collectEditorNodes(TabGroupState tabGroupState){
        List<Node> nodes = new ArrayList<Node>();
        Set<Node> nodeSet = new HashSet<Node>();
        //add the document itself
        Node node = tabGroupState.getContext().getNode();
        if( node != null ) {
            nodes.add( node );
            nodeSet.add( node );
        }
        int splitPaneStateCount = tabGroupState.getSplitPaneStateCount();
        for (int k = 0; k < splitPaneStateCount; ++k) {
            SplitPaneState splitPaneState = tabGroupState.getSplitPaneState(k);
            int nbrEditorStates = splitPaneState.getEditorStateCount();
            for (int l = 0; l < nbrEditorStates; ++l) {
                EditorState editorState = splitPaneState.getEditorState(l);
                Editor editor = editorState.getEditor();
                if (editor != null) {
                    Node[] dependentNodes = editor.getDependentNodes();
                    if (dependentNodes != null) {
                        for (int m = 0; m < dependentNodes.length; ++m) {
                            Node depNode = dependentNodes[m];
                            if (depNode != null && !nodeSet.contains(depNode)) {
                                nodes.add(depNode);
                                nodeSet.add(depNode);
                            }
                        }
                    }
                }
            }
        }
        
        // The list may be empty when the state has no node and its editors report no dependent
        // nodes.
        return nodes;
    }

    /**
     * Writes the group layout into res, or into a new root named "root" when res is null, and
     * returns it unchanged when there is no group.
     */
    public StructuredPropertyAccess saveLayout(StructuredPropertyAccess res, boolean forceSave) {
        if (res == null) {
            res = new NbStructuredPropertyAccess("root");
        }
        if (null != tabGroup) {
            tabGroup.saveLayout(res, forceSave);
        }
        return res;
    }

    @Override
    protected String preferredID() {
        return "EditorContainer";
    }

    /**
     * Activation notifies the manager and, unless suppressed or the IDE is starting, moves focus
     * into the current editor.
     */
    @Override
    protected void componentActivated() {
        super.componentActivated();
        Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        //check if tab is activated
        AWTEvent event = EventQueue.getCurrentEvent();
        // Activation caused by clicking an inner editor tab is left to that tab, so no event is
        // sent and the focus flag is kept for a later activation.
        if( event != null && event.getSource() instanceof CustomTab ){
            return;
        }
        if (editor != null) {
            notifyEditorManager(NbEditorManager.EditorEvent.Activated, editor);
            if (!noFocusOnActivation && !Ide.isStarting()) {
                getTabGroup().focusCurrentEditor();
            }
        }
        // Reset after each activation, so requestActiveWithoutFocus holds for one activation only.
        noFocusOnActivation = false;
    }

    /**
     * The manager creates the clone; this container gets an id on its first clone, and every later
     * clone reuses that id.
     */
    @Override
    protected CloneableTopComponent createClonedObject() {
        NbEditorContainer clone = NbEditorManager.getInstance().cloneEditor(this);
        /* the clone shares the id of this container */
        if (cloneId < 0) {
            cloneId = getNextCloneId();
        }
        clone.cloneId = cloneId;
        return clone;
    }

    @Override
    public void requestActive() {
        super.requestActive();
    }

    /**
     * Only sets a flag; the caller still has to activate the container for it to take effect.
     */
    public void requestActiveWithoutFocus() {
        noFocusOnActivation = true;
    }

    @Override
    protected void componentDeactivated() {
        super.componentDeactivated();
        Editor editor = getEditor();
        if (editor == null) {
            return;
        }
        notifyEditorManager(NbEditorManager.EditorEvent.Deactivated, editor);
    }

    /**
     * The tab group is taken out of the content panel while hidden and put back by
     * componentShowing.
     */
    @Override
    protected void componentHidden() {
        super.componentHidden();
        Editor e = getEditor();
        SplitPane splitPane = getTabGroup().getCurrentSplitPane();
        if(null != e && splitPane != null){
            splitPane.riseEditorHidden(e);
        }
        if( null != tabGroup){
            // removing the group here pairs with the add in componentShowing, so the group is
            // never added twice.
            this.contentPanel.remove( tabGroup );
        }
    }

    @Override
    protected void componentShowing() {
        if (isClosing()) {
            return;
        }
        super.componentShowing();
        // A deferred layout is loaded when there is none yet, and also on the first showing.
        // Because the framework's earlier open and activate calls found no editor, they are
        // replayed here.
        if (getEditor() == null && layout != null || !initialized ) {
            loadTabGroup();
            // A layout that yields no editor has closed the container.
            if (getEditor() == null) {
                // loadTabGroup has already closed the container when the layout produced no
                // editor.
                return;
            }
            componentOpened();
            // Lets the editor take focus once on its first real showing; see
            // forceFocusWhenFirstOpen.
            forceFocusWhenFirstOpen =  true;
            componentActivated();
        }
        if (null != tabGroup) {
            this.contentPanel.add( tabGroup , BorderLayout.CENTER );
        }

        // Calling getGUI here builds the editor's component before the split pane reports it as
        // shown.
        getEditor().getGUI();
        SplitPane splitPane = getTabGroup().getCurrentSplitPane();
        if (splitPane != null) {
            splitPane.riseEditorShown(getEditor());
        }
        updateEditorTab(getEditor());
    }

    /**
     * Sends the event only when the installed EditorManager is an NbEditorManager; otherwise it
     * logs at CONFIG level and drops the event.
     */
    private static void notifyEditorManager(NbEditorManager.EditorEvent evt, Editor editor) {
        EditorManager em = EditorManager.getEditorManager();
        if (!(em instanceof NbEditorManager)) {
            Logger.getLogger(NbEditorContainer.class.getName()).log(Level.CONFIG,
                    "NbEditorManager impl not found");
            return;
        }
        ((NbEditorManager) em).handleEditorEvent(evt, editor);
    }

    public Editor getEditor() {
        Editor res = null;
        if (null != tabGroup) {
            res = tabGroup.getCurrentEditor();
        }
        return res;
    }

    public TabGroup getTabGroup() {
        return tabGroup;
    }

    /**
     * Adds the split and unsplit actions after the window's clone action, wraps the clone action,
     * adds the working-set entry and puts undo-close at index 3. With four defaults and clone at
     * index 1: res[1] is the wrapper, res[2..4] the split actions, res[5..6] defaults 2 and 3,
     * res[7] null and res[8] the working-set entry; the insert then gives ten entries.
     */
    public Action[] getActions() {
        Action[] defaultActions = super.getActions();
        // The five extra slots hold the three split actions, a null slot and the working-set
        // action.
        Action[] res = new Action[defaultActions.length + 5];
        int cloneIndex = -1;
        Action nbCloneAction = null;
        // When no clone action exists the loop runs to the end, so cloneIndex is length-1 and the
        // split actions follow every default action.
        for (Action a : defaultActions) {
            cloneIndex++;
            if( null != a && "clone".equals(a.getValue("_nb_action_id_"))){
                nbCloneAction = a;
                break;
            }
        }
        // When clone is at index 0, nothing is copied, because the wrapper fills res[0] anyway.
        if( cloneIndex > 0 ){
            System.arraycopy(defaultActions, 0, res, 0, cloneIndex + 1);
        }
        if( nbCloneAction != null ) {
            res[cloneIndex] = new CloneActionDelegate(nbCloneAction);
        }
        res[cloneIndex + 1] = new SplitEditorAction(this, true);
        res[cloneIndex + 2] = new SplitEditorAction(this, false);
        res[cloneIndex + 3] = new UnSplitEditorAction(this);
        // Defaults after the clone action move up by three to make room for the split actions.
        if (cloneIndex < defaultActions.length-1) {
            System.arraycopy(defaultActions, cloneIndex + 1, res, cloneIndex + 4,
                    defaultActions.length - cloneIndex - 1);
        }
        res[res.length-2] = null;
        // When the working-set command is hidden, the last slot stays null.
        if (!MenuCustomizationsHelper.isHidden("working-set-add-to-working-set")) {
            res[res.length-1] = createAddToWorkingSetAction();
        }
        List<Action> actions = new ArrayList<Action>(Arrays.asList(res));
        Action reopenAction = new UndoCloseEditorAction();
        // Undo-close is inserted at a fixed index 3, so it lands after the split actions only when
        // clone is the first default.
        actions.add(3, reopenAction);
        res = actions.toArray(new Action[actions.size()]);
        
        return res;
    }
    
    /**
     * False by default and after each canClose; set to true by closeLast, and read by
     * componentClosed through closeEditors.
     */
    private boolean isCloseLast = false;

    /**
     * Clears isCloseLast before super.canClose, so the flag is true only when closeLast runs
     * during this check. The NoCanCloseCheck client property skips the check entirely.
     */
    @Override
    public boolean canClose() {
        isCloseLast = false;
        if (Boolean.TRUE.equals(getClientProperty("NoCanCloseCheck"))) {
            return true;
        }
        return super.canClose();
    }

    @Override
    protected boolean closeLast() {
        // Set before the early returns, so even an unchecked close of the last clone also closes
        // the document's nodes.
        isCloseLast = true;
        if (Boolean.TRUE.equals(getClientProperty("NoCanCloseCheck"))) {
            return true;
        }
        Editor editor = getEditor();
        if (editor == null) {
            return true;
        }
        // The editor is prepared for saving first. Then the save prompt covers the document and
        // its dependent nodes from the first tab-group state, and the close is vetoed when
        // checkSave returns 1.
        editor.prepareForSaving(true);
        IdeAction closeNodeAction = IdeActions.getFileCloseAction();
        Command closeNodeCommandObject = CommandProcessor.createCommandFromMeta(closeNodeAction.getCommandMetaClass(), new Context());
        CloseNodeCommand cmd;
        if (closeNodeCommandObject instanceof CloseNodeCommand) {
            cmd = (CloseNodeCommand) closeNodeCommandObject;
        } else {
            cmd = new CloseNodeCommand();
        }
        //Ask to save the document and its dependent nodes
        return (cmd.checkSave(collectEditorNodes(this.tabGroup.getTabGroupState(0)).iterator()) != 1);
    }

    /**
     * Sets the tab from the editor. A dirty node shows its short label in italics, for example
     * "<html><i>" plus "Foo.java", and a clean one shows the editor's tab label.
     */
    void updateEditorTab(final Editor e) {
        if (null == e || e.getContext() == null) {
            return;
        }
        final Node n = e.getContext().getNode();
        Runnable r = new Runnable() {

            public void run() {
                if (null != n && n.isDirty()) {
                    setHtmlDisplayName("<html><i>" + n.getShortLabel());
                } else {
                    setHtmlDisplayName(e.getTabLabel());
                }
                setDisplayName(e.getTabLabel());
                updateIcon(n, e);
                if (getIcon() != null) {
                    NbAcceleratorsActions.updateAcceleratorIcon(NbEditorContainer.this);
                }
                setToolTipText(getToolTip(e));
                updateLayoutBackup();
            }
        };
        // All tab updates run on the event dispatch thread, directly when already on it and
        // otherwise queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
    
    /**
     * Version used before an editor exists: the title and tooltip come from the node's short label
     * and URL path, and the icon from the node or, if it has none, from the current editor.
     */
    private void updateEditorTab(final Node node) {
        if (null == node) {
            return;
        }
        Runnable r = new Runnable() {

            public void run() {
                if (null != node && node.isDirty()) {
                    setHtmlDisplayName("<html><i>" + node.getShortLabel());
                } else {
                    setHtmlDisplayName("<html>" + node.getShortLabel());
                }
                setDisplayName(node.getShortLabel());
                updateIcon(node, getEditor());
                if (getIcon() != null) {
                    NbAcceleratorsActions.updateAcceleratorIcon(NbEditorContainer.this);
                }
                setToolTipText(node.getURL().getPath());
                updateLayoutBackup();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Returns null when there is no editor or no local action for the working-set command id;
     * getActions then leaves its last slot empty.
     */
    private Action createAddToWorkingSetAction() {
        int addToWorkingSetId = Ide.findOrCreateCmdID("working-set-add-to-working-set");
        IdeAction addToWorkingSetAction = null;
        if (null != getEditor()) {
            addToWorkingSetAction = IdeAction.newLocalAction(addToWorkingSetId, getEditor());
            if (null != addToWorkingSetAction) {
                addToWorkingSetAction.updateAction(getEditor().getContext());
                // The action's mnemonic becomes an ampersand marker in its name; see
                // createMnemonicForJdevAction.
                String modifiedName = createMnemonicForJdevAction((Integer) addToWorkingSetAction.getValue(Action.MNEMONIC_KEY),
                        (String) addToWorkingSetAction.getValue(Action.NAME));
                if (modifiedName != null) {
                    addToWorkingSetAction.putValue(Action.NAME, modifiedName);
                }
            }
        }
        return addToWorkingSetAction;
    }

    /**
     * Switches the first split pane of the first state to the first editor of the given class; an
     * unknown class (negative position) leaves the selection unchanged.
     */
    synchronized void activateEditor(Class editorClass) {
        if (null == tabGroup) {
            return;
        }
        SplitPane sp = tabGroup.getTabGroupState(0).getSplitPaneState(0).getSplitPane();
        int editorPos = sp.searchEditorClassPos(editorClass);
        if (editorPos >= 0) {
            sp.setCurrentEditorStatePos(editorPos);
        }
    }

    /**
     * Prefers the first state's long label and falls back to the editor's tab description when
     * that label is null or empty.
     */
    private String getToolTip(Editor editor) {
        TabGroupState tgs = tabGroup.getTabGroupState(0);
        if (tgs != null && tgs.getLongLabel() != null && tgs.getLongLabel().length() != 0) {
            return tgs.getLongLabel();
        }
        return editor.getTabDescription();
    }

    /**
     * The node's icon wins over the editor's tab icon. The window icon changes only when one is
     * found, but the lazy icon cache is updated even with null.
     */
    private void updateIcon(Node node, Editor editor) {
        Icon icon = null;
        if ((node != null) && (node.getIcon() != null)) {
            icon = node.getIcon();
        }

        if ((icon == null) && (editor != null)) {
            icon = editor.getTabIcon();
        }

        if (icon != null) {
            this.setIcon(ImageUtilities.icon2Image(icon));
        }
        LazyIconsCacheUtil.addIcon(this.getURL(), icon, false);
    }

    /**
     * Marks the mnemonic in the name by putting an ampersand before the key's text. With mnemonic
     * VK_W and "Add to Working Set", the result is "Add to &Working Set". Names that already hold
     * an ampersand, or a null mnemonic or name, come back unchanged.
     */
    private String createMnemonicForJdevAction(Integer mnemonic, String actionName) {
        if (mnemonic == null || actionName == null || actionName.contains("&")) {
            return actionName;
        }

        // The key text is matched case-sensitively, and replace prefixes every occurrence of it,
        // not just the first.
        String mnemonicKey = KeyEvent.getKeyText(mnemonic);
        if (mnemonicKey != null && actionName.contains(mnemonicKey)) {
            String modifiedName = actionName.replace(mnemonicKey, "&" + mnemonicKey);
            return modifiedName;
        }

        return actionName;
    }

    /**
     * Reads what writeExternal wrote: the superclass state, then the clone id, then an optional
     * layout string.
     */
    @Override
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
        NbDockStation dockStation = (NbDockStation) NbDockStation.getDockStation();
        // With -noreopen during startup, or with broken preferences, the container closes before
        // reading. tabGroup stays null, so readResolve replaces it.
        if ((Ide.getIdeArgs().hasArg("-noreopen") && Ide.isStarting())
                || dockStation.isPreferencesBroken()) {
            //doesn't have editors on reopen
            close();
            return;
        }
        super.readExternal(oi);
        cloneId = oi.readInt();
        // Restored ids push the shared counter past them, so clones made this session never
        // collide with a restored one.
        updateCloneCounter(cloneId);
        if (cloneId > cloneCounter.get()) {
            cloneCounter.set(cloneId + 1);
        }

        // writeExternal may write no layout. Any read failure then falls back to the component
        // name, which updateLayoutBackup keeps equal to the layout.
        String storedLayout = null;
        try {
            storedLayout = (String) oi.readObject();
        } catch (Exception ex) {
            storedLayout = getName();
        }
        // With no layout, tabGroup stays null and readResolve discards this container.
        if (storedLayout == null) {
            return;
        }
        layout = storedLayout;
        if (props == null) {
            loadProps();
        }
        // Only the first "state" child is read; an accelerator number of 0 or more means the
        // editor must exist at once so its accelerator works.
        Iterator childNodes = props.getChildNodes("state");
        int acceleratorNumber = -1;
        while (childNodes.hasNext()) {
            StructuredPropertyAccess element = (StructuredPropertyAccess) childNodes.next();
            acceleratorNumber = element.getIntegerProperty("accelerator", -1);
            break;
        }
        // Everything else is deferred: an empty TabGroup keeps readResolve from discarding this
        // container, and componentShowing loads the real one on first showing because initialized
        // is still false.
        if (LAZY_LOADING_DISABLED || acceleratorNumber >= 0 || MIGRATION_STARTED) {
            loadTabGroup();
        } else {
            tabGroup = new TabGroup();
        }
    }

    /**
     * Serialization hook: a container read without a tab group becomes a placeholder that closes
     * itself and is never persisted.
     */
    private Object readResolve() throws ObjectStreamException {
        if (null == tabGroup) {
            return new TopComponentWhichDoesNotOpen();
        }
        return this;
    }

    /**
     * Writes the clone id, then the layout only when it is not null; readExternal handles the
     * missing object through its fallback.
     */
    @Override
    public void writeExternal(ObjectOutput oo) throws IOException {
        super.writeExternal(oo);
        oo.writeInt(cloneId);
        // The layout is rebuilt from the live group only for restorable editors; the icon is
        // cached at quit time, and at any other time layout is cleared again after being computed.
        if (getEditor() != null && tabGroup.getCurrentTabGroupState().isRestorableAtStartup()) {
            StructuredPropertyAccess props = saveLayout(null, false);
            layout = NbStructuredPropertyAccess.toString(props);
            if (Ide.isQuitting()) {
                // Icons are cached here only for editors that have no accelerator number, using
                // the node's icon or, failing that, the window's current icon.
                if (NbAcceleratorsActions.getEditorHasAccelerator(this) < 0) { // cache the icon only for editors without an accelerator
                    Icon icon = null;
                    if ((getEditor().getContext() != null) && (getEditor().getContext().getNode() != null)) {
                        icon = getEditor().getContext().getNode().getIcon();
                    }
                    if (icon == null) {
                        icon = ImageUtilities.image2Icon(this.getIcon());
                    }            
                    LazyIconsCacheUtil.addIcon(this.getURL(), icon, true);
                }
            } else {
                layout = null;
            }
        } else if (getEditor() == null && this.props != null && !initialized) {
            layout = NbStructuredPropertyAccess.toString(this.props);
        }
        try {
            if (layout != null) {
                oo.writeObject(layout);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Lock on the counter so the increment cannot interleave with updateCloneCounter's
     * check-then-set.
     */
    private static int getNextCloneId(){
        synchronized(cloneCounter){
            return cloneCounter.incrementAndGet();
        }
    }
    
    /**
     * Raises the counter to existingCloneId + 1 when it is not already higher. With the counter at
     * 2 and id 5, it becomes 6, and the next new id is 7. Negative ids are ignored.
     */
    private static void updateCloneCounter(int existingCloneId){
        if (existingCloneId < 0) {
            return;
        }
        synchronized(cloneCounter){
            if( cloneCounter.get() <= existingCloneId ){
                cloneCounter.set(existingCloneId + 1);
            }
        }
    }
    
    /**
     * Finds another opened container with the same clone id and shares its reference, so the
     * window system treats both as clones of one document.
     */
    private void findClone(){
        if( cloneId < 0 ){
            return;
        }
        for (TopComponent tc : getRegistry().getOpened()) {
            if (tc == this || !(tc instanceof NbEditorContainer)) {
                continue;
            }
            NbEditorContainer ec = (NbEditorContainer) tc;
            if (ec.cloneId == cloneId) {
                // Share the reference of the original
                setReference(ec.getReference());
                return;
            }
        }
    }
    
    /**
     * Matches against the current editor's node URL, or, with no editor, against the first state's
     * "document" URL in the stored props. On a match the props are rewritten to the given URL.
     */
    boolean match(URL url) {
        if (getEditor() != null) {
            URL currentEditorURL = getEditor().getContext().getNode().getURL();
            if (EditorUtil.isSameURL(currentEditorURL, url)) {
                updateURL(url);
                return true;
            }
        }
        // Reached when there is no editor or its URL differs; the props are parsed from layout if
        // that has not happened yet.
        loadProps();
        if (props == null) {
            return false;
        }
        Iterator childNodes = props.getChildNodes("state");
        URL propsURL = null;
        while (childNodes.hasNext()) {
            StructuredPropertyAccess element = (StructuredPropertyAccess) childNodes.next();
            propsURL = EditorUtil.getURL("document", element);
            break;
        }
        if (EditorUtil.isSameURL(propsURL, url)) {
            updateURL(url);
            return true;
        }
        return false;
    }
    
    /**
     * Builds the group from the props only while no editor exists. A layout that still yields no
     * editor closes the container; otherwise the tab is refreshed from the new editor.
     */
    public void loadTabGroup() {
        if (getEditor() == null) {
            if (props == null) {
                loadProps();
            }
            if (props != null) {
                this.tabGroup = TabGroup.loadLayout(props);
                if(getEditor() == null){
                    close();
                } else {
                    updateEditorTab(getEditor());
                }
            }
        }
    }
    
    /**
     * Parses layout once. A parse failure prints the error and leaves props null, which callers
     * such as match and loadTabGroup check.
     */
    private void loadProps(){
        if (props == null && layout != null) {
            try {
                props = NbStructuredPropertyAccess.fromString(layout);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Keeps the stored layout pointing at the new URL, so a deferred container reopens the right
     * document.
     */
    void updateURL(URL newURL) {
        if (props == null) {
            loadProps();
        }
        EditorUtil.updateURL(newURL, props);
    }
    
    /**
     * Writes the project into the stored props, then into the editor's context and each state's
     * context, setting each context back after changing it.
     */
    void updateProject(Project project, Editor editor) {
        if (props == null) {
            loadProps();
        }
        EditorUtil.updateProject(project, props);
        if (editor == null) {
            return;
        }
        Context editorContext = editor.getContext();
        if (editorContext == null) {
            return;
        }
        editorContext.setProject(project);
        editor.setContext(editorContext);
        int count = getTabGroup().getTabGroupStateCount();
        for (int i = 0; i < count; i++) {
            TabGroupState state = getTabGroup().getTabGroupState(i);
            if (state == null) {
                continue;
            }
            Context stateContext = state.getContext();
            if (stateContext == null) {
                continue;
            }
            stateContext.setProject(project);
            state.setContext(stateContext);
        }
    }
    
    /**
     * Uses the editor when one exists, and otherwise the node; the node form serves a container
     * whose editor is not available yet.
     */
    void updateEditorTitle(Node node) {
        if (getEditor() != null) {
            updateEditorTab(getEditor());
        } else {
            updateEditorTab(node);
        }
    }
    
    Project getProject() {
        if (props == null) {
            loadProps();
        }
        return EditorUtil.getProject(props);
    }

    /**
     * Returns true at most once after a deferred load in componentShowing, and never while
     * requestActiveWithoutFocus is pending.
     */
    public boolean forceFocusWhenFirstOpen() {
        boolean forceFocus = !noFocusOnActivation && forceFocusWhenFirstOpen;
        forceFocusWhenFirstOpen = false;
        return forceFocus;
    }
    
    void setClosing(boolean closing) {
        this.closing = closing;
    }

    private boolean isClosing() {
        return closing;
    }
    
    /**
     * Takes the URL from the editor's node. With no editor it takes the first state's "document"
     * URL from props, which are expected to be loaded by then.
     */
    URL getURL() {
        Editor editor = getEditor();
        if (editor != null) {
            Context context = editor.getContext();
            return context != null && context.getNode() != null ? context.getNode().getURL() : null;
        }
        // Only the first "state" child counts, as in match and readExternal.
        Iterator childNodes = props.getChildNodes("state");
        URL propsURL = null;
        while (childNodes.hasNext()) {
            StructuredPropertyAccess element = (StructuredPropertyAccess) childNodes.next();
            propsURL = EditorUtil.getURL("document", element);
            break;
        }
        return propsURL;
    }
    
    /**
     * Copies layout into the component name under the same two conditions under which
     * writeExternal writes a layout, giving readExternal its fallback value.
     */
    private void updateLayoutBackup() {
        if ((getEditor() != null) && tabGroup.getCurrentTabGroupState().isRestorableAtStartup()
                || (getEditor() == null) && props != null && !initialized) {
            setName(layout);
        }
    }

    /**
     * Refreshes the tab whenever the node's dirty state flips, which switches the italic title on
     * or off.
     */
    private final oracle.ide.model.NodeListener nodeListener = new oracle.ide.model.NodeListener(){
        public void nodeDirtyStateChanged(NodeEvent e, boolean isNowDirty) {
            updateEditorTab(getEditor());
        }
    };

    /**
     * A rename or an attribute change on the node refreshes the tab; other update messages are
     * ignored.
     */
    private final Observer observer = new Observer() {
        public void update( Object observed, UpdateMessage change ) {
            // See if the document has been renamed
            int messageID = change.getMessageID();
            if (messageID == UpdateMessage.OBJECT_RENAMED || messageID == UpdateMessage.ATTRIBUTE_CHANGED) {
                updateEditorTab(getEditor());
            }
        }
    };

    /**
     * Placeholder from readResolve: it closes itself whether opened or shown, and
     * PERSISTENCE_NEVER keeps it out of the saved window layout.
     */
    private static class TopComponentWhichDoesNotOpen extends TopComponent {
        @Override
        public void componentOpened(){
            close();
        }

        @Override
        public void open() {
            close();
        }

        @Override
        public int getPersistenceType() {
            return PERSISTENCE_NEVER;
        }
    }

    /**
     * Forwards every call to the window's own clone action except isEnabled, which asks
     * NbEditorManager whether the current document can be cloned.
     */
    private class CloneActionDelegate implements Action {

        private Action nbCloneAction;

        public CloneActionDelegate(Action nbCloneAction) {
            this.nbCloneAction = nbCloneAction;
        }

        public Object getValue(String key) {
            return nbCloneAction.getValue(key);
        }

        public void putValue(String key, Object value) {
            nbCloneAction.putValue(key, value);
        }

        public void setEnabled(boolean b) {
            nbCloneAction.setEnabled(b);
        }

        /**
         * With no editor or context, the wrapped action's own enabled state is used.
         */
        public boolean isEnabled() {
            Editor editor = getEditor();
            Context editorContext = null;
            if( editor != null ){
                editorContext = editor.getContext();
            }
            if (editorContext != null) {
                return NbEditorManager.getInstance().isDocumentCloneable(editorContext);
            } else {
                return nbCloneAction.isEnabled();
            }
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            nbCloneAction.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
            nbCloneAction.removePropertyChangeListener(listener);
        }

        public void actionPerformed(ActionEvent e) {
            nbCloneAction.actionPerformed(e);
        }
    }

    /* this action is disabled if there is no recent file or there is recent file 
     * and current doc is the same as the given recent file
     */
    private class UndoCloseEditorAction extends AbstractAction {

        private UndoCloseEditorAction() {
            putValue(Action.NAME, UNDO_CLOSE_EDITOR_ACTION_NAME);
        }

        /**
         * Looks only at the most recent file, index 0 of the list; it is disabled when there is
         * none or when it is the document already in the current editor.
         */
        @Override
        public boolean isEnabled() {
            RecentFilesLRU recentFilesLRU = NbEditorManager.getInstance().getRecentFilesLRU();
            RecentFile recentFile = getRecentFile(recentFilesLRU);
            if (recentFile == null) {
                return false;
            }
            Editor currentEditor =  EditorManager.getEditorManager().getCurrentEditor();            
            if (recentFile.getNodeURL() != null && currentEditor != null && EditorUtil.isSameURL(currentEditor.getContext().getNode().getURL(), recentFile.getNodeURL())) {
                return false;
            }
            return super.isEnabled();
        }

        /**
         * Reopens the same most recent file that isEnabled checked.
         */
        public void actionPerformed(ActionEvent e) {
            RecentFilesLRU recentFilesLRU = NbEditorManager.getInstance().getRecentFilesLRU();
            RecentFile recentFile = getRecentFile(recentFilesLRU);
            recentFilesLRU.openRecentFile(recentFile);
        }

        /**
         * Returns null when the manager has no recent-files list or the list is empty.
         */
        private RecentFile getRecentFile(RecentFilesLRU recentFilesLRU) {
            if (recentFilesLRU == null) {
                return null;
            }
            RecentFile[] recentFiles = recentFilesLRU.getRecentFiles(false);
            if (recentFiles == null || recentFiles.length == 0) {
                //there is no recent file
                return null;
            }
            return recentFiles[0];
        }
    }
}
