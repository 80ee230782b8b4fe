package com.oracle.jdeveloper.nbwindowsystem.editor;

import com.oracle.jdeveloper.nbwindowsystem.NbEditorContainer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.openide.util.ImageUtilities;

/**
 * An editor container's accelerator is the number kept in its layout's "accelerator" property;
 * its tab icon shows the number.
 */
public final class NbAcceleratorsActions {
    private NbAcceleratorsActions() {
    }

    /**
     * The accelerator of the container's current document, below 0 for none.
     */
    public static int getEditorHasAccelerator(NbEditorContainer container) {
        TabGroup tabGroup = container.getTabGroup();
        TabGroupState state = tabGroup == null ? null : tabGroup.getCurrentTabGroupState();
        return state == null ? -1 : state.getAccelerator();
    }

    public static void updateAcceleratorIcon(NbEditorContainer container) {
        int accelerator = getEditorHasAccelerator(container);
        if (accelerator < 0) {
            return;
        }
        BufferedImage badge = new BufferedImage(8, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = badge.createGraphics();
        g.setColor(Color.BLUE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        g.drawString(Integer.toString(accelerator), 0, 9);
        g.dispose();
        container.setIcon(ImageUtilities.mergeImages(container.getIcon(), badge, 8, 6));
    }
}
