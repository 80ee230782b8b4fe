/*
 * Creates NbMainWindow under Metal and then under Nimbus, and checks that only under Nimbus does
 * UIManager get NetBeans' keys, such as a light gray list selection and a dashed-rect gap of 5.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.junit.Test;

/** The main window gives NetBeans' UI keys values for the look and feel in use. */
public class LookAndFeelDefaultsTest {

    @Test
    public void nimbusGetsNetBeansKeysAndMetalNone() throws Exception {
        UIManager.setLookAndFeel(new MetalLookAndFeel());
        // Constructing the window is enough to apply the defaults; nothing is shown.
        new NbMainWindow();
        assertNull(UIManager.get("Button.dashedRectGapX"));

        UIManager.setLookAndFeel(new NimbusLookAndFeel());
        new NbMainWindow();
        assertEquals(Color.LIGHT_GRAY, UIManager.get("List.selectionBackground"));
        assertEquals(5, UIManager.get("Button.dashedRectGapX"));
    }
}
