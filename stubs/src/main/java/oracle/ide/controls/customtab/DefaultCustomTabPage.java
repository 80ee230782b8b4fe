/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.controls.customtab;

import javax.swing.Icon;

/** One page of a CustomTab: a label, an icon and a tooltip. */
public class DefaultCustomTabPage {
    private final String label;
    private final Icon icon;
    private final String tooltip;

    public DefaultCustomTabPage(String label, Icon icon, String tooltip) {
        this.label = label;
        this.icon = icon;
        this.tooltip = tooltip;
    }

    public String getLabel() {
        return label;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTooltip() {
        return tooltip;
    }
}
