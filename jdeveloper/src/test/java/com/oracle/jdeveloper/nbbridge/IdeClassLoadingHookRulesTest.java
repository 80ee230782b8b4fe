/*
 * Checks two static helpers of IdeClassLoadingHook without starting a framework: wildcardToRegex's
 * path patterns and substituteVars' $name$ replacement from system properties.
 */
package com.oracle.jdeveloper.nbbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

/** The patterns and variables of JDEVADF-Class-Path-Includes entries. */
public class IdeClassLoadingHookRulesTest {

    @Test
    public void wildcardsMatchWholePaths() {
        // A single * stays within one path segment and the whole path must match, so
        // /lib/sub/a.jar and a trailing .bak both fail.
        Pattern single = IdeClassLoadingHook.wildcardToRegex("/lib/*.jar");
        assertTrue(single.matcher("/lib/a.jar").matches());
        assertFalse(single.matcher("/lib/sub/a.jar").matches());
        assertFalse(single.matcher("/lib/a.jar.bak").matches());
        // ** crosses segments, a pattern ending in / matches everything beneath it, ? matches
        // exactly one character, and several patterns match when any one of them does.
        assertTrue(IdeClassLoadingHook.wildcardToRegex("/lib/**.jar").matcher("/lib/sub/a.jar").matches());
        assertTrue(IdeClassLoadingHook.wildcardToRegex("/lib/").matcher("/lib/sub/a.jar").matches());
        assertTrue(IdeClassLoadingHook.wildcardToRegex("/lib/?.jar").matcher("/lib/b.jar").matches());
        assertFalse(IdeClassLoadingHook.wildcardToRegex("/lib/?.jar").matcher("/lib/bb.jar").matches());
        assertTrue(IdeClassLoadingHook.wildcardToRegex("/a/x.jar", "/b/*.jar").matcher("/b/y.jar").matches());
    }

    @Test
    public void variablesComeFromPropertiesElseStayNamed() {
        System.setProperty("rules.root", "/opt/ide");
        // $name$ is replaced by the system property; an unset name only loses its dollar signs,
        // and a $ without a closing one is left as it is.
        assertEquals("/opt/ide/lib/x.jar", IdeClassLoadingHook.substituteVars("$rules.root$/lib/x.jar"));
        assertEquals("no.such.var/lib", IdeClassLoadingHook.substituteVars("$no.such.var$/lib"));
        assertEquals("/lib/$open", IdeClassLoadingHook.substituteVars("/lib/$open"));
    }
}
