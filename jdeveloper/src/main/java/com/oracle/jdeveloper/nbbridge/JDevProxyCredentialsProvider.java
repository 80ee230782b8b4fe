/*
 * Supplies proxy host, port and credentials to openide network code from the IDE's proxy options.
 * Each method rereads the options and answers null or false when proxy use is not switched on, and
 * credentials also require a manual proxy with authentication enabled.
 */
package com.oracle.jdeveloper.nbbridge;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

import oracle.ide.webbrowser.ProxyOptions;

import org.openide.util.NetworkSettings;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = NetworkSettings.ProxyCredentialsProvider.class, position = 10)
public final class JDevProxyCredentialsProvider extends NetworkSettings.ProxyCredentialsProvider
{
    /**
     * The options are returned only when getUseProxy is Boolean.TRUE; missing options or a null or
     * false flag give null.
     */
    private static  ProxyOptions getProxyOptions()
    {
        ProxyOptions proxyOptions = ProxyOptions.getProxyOptions();
        Boolean proxyUsed = proxyOptions != null ? proxyOptions.getUseProxy() : null;
        return Boolean.TRUE.equals (proxyUsed) ? proxyOptions : null;
    }

    
    @Override
    protected String getProxyHost(URI uri)
    {
        ProxyOptions proxyOptions = getProxyOptions();
        if (proxyOptions != null && uri != null)
        {
            // The host is reported only when the default ProxySelector routes uri through a
            // non-direct proxy; a list with only DIRECT entries, an empty list or a null uri gives
            // null.
            List<Proxy> proxies = ProxySelector.getDefault().select(uri);
            if (proxies != null) 
            {
                for (Proxy p : proxies) 
                {
                    if (p.type() != Proxy.Type.DIRECT)
                        return proxyOptions.getProxyHost();
                }
            }
        }
        return null;
    }

    @Override
    protected String getProxyPort(URI uri)
    {
        ProxyOptions proxyOptions = getProxyOptions();
        // Unlike the host, the port ignores the ProxySelector and is returned whenever proxy use
        // is on.
        return proxyOptions != null ? proxyOptions.getProxyPort() : null;
    }

    //
    // Proxy Authentication
    //
    @Override
    protected boolean isProxyAuthentication (URI uri)
    {
        ProxyOptions proxyOptions = getProxyOptions();
        return isProxyAuthenticated (proxyOptions);
    }

    @Override
    protected String getProxyUserName(URI uri)
    {
        ProxyOptions proxyOptions = getProxyOptions();
        return isProxyAuthenticated (proxyOptions) ? proxyOptions.getProxyUserName() : null;
    }

    @Override
    protected char[] getProxyPassword(URI uri)
    {
        ProxyOptions proxyOptions = getProxyOptions();
        return isProxyAuthenticated (proxyOptions) ? proxyOptions.getProxyPassword ()
                                                   : null;
    }
    
    private static boolean isProxyAuthenticated (ProxyOptions proxyOptions)
    {
        return proxyOptions != null
            && ProxyOptions.ProxyType.MANUAL_PROXY.equals (proxyOptions.getProxyType ())
            && Boolean.TRUE.equals (proxyOptions.getUseProxyAuthentication ());
    }

}
