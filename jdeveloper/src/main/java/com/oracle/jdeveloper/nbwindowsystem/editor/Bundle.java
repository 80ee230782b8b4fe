/*
 * Looks up localized text for this package's classes by key through the NetBeans message bundle.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import org.openide.util.NbBundle;

class Bundle {
    
    /**
     * @return Message
     */
    static String CTL_EditorMessageAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_EditorMessageAction");
    }
    
    private Bundle() {    
    }
}
