/*
 * Keeps the document and project URLs as string properties on every "state" child of a layout's
 * properties. The update methods write the same value to each state child, while getProject reads
 * only the first. Null properties are ignored on write and give null on read.
 */
package com.oracle.jdeveloper.nbwindowsystem.editor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import oracle.ide.model.Project;
import oracle.ide.util.StructuredPropertyAccess;

/**
 * Reads and rewrites the document and project URLs of an editor container's layout.
 */
public final class EditorUtil {
    private EditorUtil() {
    }

    public static boolean isSameURL(URL url1, URL url2) {
        // Compares external forms, so no host name lookup is made. Null on either side, both sides
        // included, gives false.
        return url1 != null && url2 != null && url1.toExternalForm().equals(url2.toExternalForm());
    }

    /**
     * Null when the property is missing or is no URL.
     */
    public static URL getURL(String key, StructuredPropertyAccess props) {
        String value = props.getProperty(key, null);
        try {
            // Text that is not a valid URL, such as one with an unknown protocol, makes the
            // constructor throw, and the method returns null.
            return value == null ? null : new URL(value);
        } catch (MalformedURLException ex) {
            return null;
        }
    }

    public static void updateURL(URL url, StructuredPropertyAccess props) {
        setOnStates(props, "document", url);
    }

    public static void updateProject(Project project, StructuredPropertyAccess props) {
        setOnStates(props, "project", project == null ? null : project.getURL());
    }

    private static void setOnStates(StructuredPropertyAccess props, String key, URL url) {
        if (props == null) {
            return;
        }
        Iterator<StructuredPropertyAccess> it = props.getChildNodes("state");
        while (it.hasNext()) {
            // A null URL passes null, which NbStructuredPropertyAccess treats as removing the
            // property.
            it.next().setProperty(key, url == null ? null : url.toString());
        }
    }

    /**
     * The project of the first "state" child, or null.
     */
    public static Project getProject(StructuredPropertyAccess props) {
        if (props == null) {
            return null;
        }
        Iterator<StructuredPropertyAccess> it = props.getChildNodes("state");
        // With no state child, or no valid project URL in the first one, the result is null.
        URL url = it.hasNext() ? getURL("project", it.next()) : null;
        return url == null ? null : new Project(url);
    }
}
