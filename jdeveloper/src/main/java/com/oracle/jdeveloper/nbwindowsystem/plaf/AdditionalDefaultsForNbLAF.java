/*
 * Adds extra Swing UI defaults for the NetBeans docking components when a GTK, Nimbus or Windows
 * look and feel is installed. resolveLAFDefaults reads the current look and feel, tests its class
 * name against three substrings in turn, builds the matching key/value array and passes it to
 * setLAFUIDefaults, which writes it into the UIManager defaults table. Any other look and feel
 * gets nothing added. Call it after the look and feel is installed, because the choice rests on
 * the one current at call time.
 */
package com.oracle.jdeveloper.nbwindowsystem.plaf;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.netbeans.swing.plaf.util.GuaranteedValue;

/**
 * Defines the mappings between the JDeveloper and NetBeans 
 * Look & Feel Resource Values set. Allows to integrate the NetBeans docking 
 * framework UI elements into JDeveloper graphical environment.
 *
 */
public final class AdditionalDefaultsForNbLAF {
    
    // LAFs supported:
    private static final String GTK_LAF = "GTKLookAndFeel";
    /**
     * These names are matched with contains, not equals, so any class whose full name includes one
     * of them is treated as that look and feel.
     */
    private static final String NIMBUS_LAF = "NimbusLookAndFeel";
    private static final String WINDOWS_LAF = "WindowsLookAndFeel";
    
    /**
     * Default constructor.
     */
    private AdditionalDefaultsForNbLAF() {
    }    
        
    /**
     * Will add a subset of the NetBeans LAF attribute set
     * See class description for details.
     */
    public static void resolveLAFDefaults() {
        
        // With no look and feel installed, the getClass calls below would throw a
        // NullPointerException, so the method leaves the defaults unchanged.
        if(UIManager.getLookAndFeel() == null) {
            return;
        }
        
        // The tests run in the order GTK, Nimbus, Windows, and only the first match is applied.
        // For example, com.sun.java.swing.plaf.gtk.GTKLookAndFeel contains "GTKLookAndFeel" and
        // gets only the GTK set.
        if(UIManager.getLookAndFeel().getClass().getName().contains(GTK_LAF)) {
            setLAFUIDefaults(createKeysAndValuesGTK());
        } else if(UIManager.getLookAndFeel().getClass().getName().contains(NIMBUS_LAF)) {
            setLAFUIDefaults(createKeysAndValuesNIMBUS());
        } else if(UIManager.getLookAndFeel().getClass().getName().contains(WINDOWS_LAF)) {
            setLAFUIDefaults(createKeysAndValuesWindows());
        }
        
    }
    
    /**
     * Sets the passed key value pairs as L&F ui defaults.
     * 
     * @param keysAndValues The keys and values to set. The array contains 
     * alternatively Strings (keys) and Objects (values).
     */
    public static void setLAFUIDefaults(Object[] keysAndValues) {
        // putDefaults reads the array as alternating entries, so it must have even length with a
        // key at each even index and its value right after. A null value removes that key instead
        // of storing it.
        UIDefaults defaults = UIManager.getDefaults();
        if (defaults != null) {
            defaults.putDefaults(keysAndValues);
        }
    }
        
    /**
     * Holds 13 pairs. Twelve values are wrapped in GuaranteedValue together with their own key,
     * while activeTitleForeground is a plain Color. The trailing comma adds no element, so the
     * array has 26 entries.
     */
    private static Object[] createKeysAndValuesGTK() {
        return new Object[]{
            "InternalFrame.activeTitleBackground", new GuaranteedValue("InternalFrame.activeTitleBackground", Color.LIGHT_GRAY),
            "InternalFrame.borderShadow", new GuaranteedValue("InternalFrame.borderShadow", Color.LIGHT_GRAY),
            "InternalFrame.borderHighlight", new GuaranteedValue("InternalFrame.borderHighlight", Color.white),
            "InternalFrame.borderDarkShadow", new GuaranteedValue("InternalFrame.borderDarkShadow", Color.darkGray),
            "InternalFrame.borderLight", new GuaranteedValue("InternalFrame.borderLight", Color.lightGray),
            "TabbedPane.background", new GuaranteedValue("TabbedPane.background", Color.LIGHT_GRAY),
            "TabbedPane.focus", new GuaranteedValue("TabbedPane.focus", Color.GRAY),
            "TabbedPane.highlight", new GuaranteedValue("TabbedPane.highlight", Color.WHITE),
            "Button.dashedRectGapX", new GuaranteedValue("Button.dashedRectGapX", 5),
            "Button.dashedRectGapY", new GuaranteedValue("Button.dashedRectGapY", 4),
            "Button.dashedRectGapWidth", new GuaranteedValue("Button.dashedRectGapWidth", 10),
            "Button.dashedRectGapHeight", new GuaranteedValue("Button.dashedRectGapHeight", 8),
            "InternalFrame.activeTitleForeground", Color.LIGHT_GRAY,
        };
    }
    
    /**
     * Repeats the 13 GTK pairs and adds six plain Color entries for text area, text field, table
     * and list selection, 19 pairs in all.
     */
    private static Object[] createKeysAndValuesNIMBUS() {
        return new Object[]{
            "InternalFrame.activeTitleBackground", new GuaranteedValue("InternalFrame.activeTitleBackground", Color.LIGHT_GRAY),
            "InternalFrame.borderShadow", new GuaranteedValue("InternalFrame.borderShadow", Color.LIGHT_GRAY),
            "InternalFrame.borderHighlight", new GuaranteedValue("InternalFrame.borderHighlight", Color.white),
            "InternalFrame.borderDarkShadow", new GuaranteedValue("InternalFrame.borderDarkShadow", Color.darkGray),
            "InternalFrame.borderLight", new GuaranteedValue("InternalFrame.borderLight", Color.lightGray),
            "TabbedPane.background", new GuaranteedValue("TabbedPane.background", Color.LIGHT_GRAY),
            "TabbedPane.focus", new GuaranteedValue("TabbedPane.focus", Color.GRAY),
            "TabbedPane.highlight", new GuaranteedValue("TabbedPane.highlight", Color.WHITE),
            "Button.dashedRectGapX", new GuaranteedValue("Button.dashedRectGapX", 5),
            "Button.dashedRectGapY", new GuaranteedValue("Button.dashedRectGapY", 4),
            "Button.dashedRectGapWidth", new GuaranteedValue("Button.dashedRectGapWidth", 10),
            "Button.dashedRectGapHeight", new GuaranteedValue("Button.dashedRectGapHeight", 8),
            "InternalFrame.activeTitleForeground", Color.LIGHT_GRAY,
            "TextArea.selectionBackground", Color.LIGHT_GRAY,
            "TextArea.selectionForeground", Color.GRAY,
            "TextField.inactiveForeground", Color.LIGHT_GRAY,
            "Table.selectionBackground", Color.WHITE,
            "List.selectionForeground", Color.GRAY,
            "List.selectionBackground", Color.LIGHT_GRAY,
        };
    }
    
    /**
     * A single pair that turns off Button.showMnemonics.
     */
    private static Object[] createKeysAndValuesWindows() {
        return new Object[]{
            "Button.showMnemonics", Boolean.FALSE,
        };
    }
    
}
