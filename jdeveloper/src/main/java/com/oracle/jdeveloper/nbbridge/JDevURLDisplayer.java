/*
 * Opens every URL, for both internal and external requests, through the IDE's browser runner.
 */
package com.oracle.jdeveloper.nbbridge;

import java.net.URL;

import oracle.ide.webbrowser.BrowserRunner;

import org.openide.awt.HtmlBrowser;
import org.openide.util.lookup.ServiceProvider;

/**
 * Class for displaying URLs.
 *
 */
@ServiceProvider(service = HtmlBrowser.URLDisplayer.class, position = 10)
public class JDevURLDisplayer extends HtmlBrowser.URLDisplayer
{
    @Override
    public void showURL(URL url)
    {
        // Internal requests take the external path, so both behave the same.
        showURLExternal(url);
    }

    @Override
    public void showURLExternal(URL url)
    {
        BrowserRunner.getBrowserRunner().runBrowserOnURL(
            url, null, null);
    }
}
