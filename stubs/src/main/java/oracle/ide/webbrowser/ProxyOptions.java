/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.webbrowser;

/** The IDE's proxy settings. */
public class ProxyOptions {
    public enum ProxyType { SYSTEM_PROXY, MANUAL_PROXY }

    private static ProxyOptions options;
    private final Boolean useProxy;
    private final ProxyType proxyType;
    private final String host;
    private final String port;
    private final Boolean useAuthentication;
    private final String userName;
    private final char[] password;

    public ProxyOptions(Boolean useProxy, ProxyType proxyType, String host, String port,
                        Boolean useAuthentication, String userName, char[] password) {
        this.useProxy = useProxy;
        this.proxyType = proxyType;
        this.host = host;
        this.port = port;
        this.useAuthentication = useAuthentication;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Gives null until setProxyOptions is called, whereas the IDE's version reads the saved proxy
     * settings.
     */
    public static ProxyOptions getProxyOptions() {
        return options;
    }

    public static void setProxyOptions(ProxyOptions proxyOptions) {
        options = proxyOptions;
    }

    public Boolean getUseProxy() {
        return useProxy;
    }

    public ProxyType getProxyType() {
        return proxyType;
    }

    public String getProxyHost() {
        return host;
    }

    public String getProxyPort() {
        return port;
    }

    public Boolean getUseProxyAuthentication() {
        return useAuthentication;
    }

    public String getProxyUserName() {
        return userName;
    }

    public char[] getProxyPassword() {
        return password;
    }
}
