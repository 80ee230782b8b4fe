/*
 * Checks that NetBeans APIs are answered by the IDE. URL display reaches the IDE's BrowserRunner,
 * NetworkSettings combines the IDE's ProxyOptions with the default ProxySelector, and
 * NotificationDisplayer forwards to the IDE's displayer. The notification test follows how shows
 * and clears are queued on the event dispatch thread, and uses invokeAndWait to let queued work
 * finish before it checks.
 */
package com.oracle.jdeveloper.nbbridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JLabel;

import oracle.ide.Ide;
import oracle.ide.webbrowser.BrowserRunner;
import oracle.ide.webbrowser.ProxyOptions;
import oracle.ide.webbrowser.ProxyOptions.ProxyType;
import oracle.javatools.ui.NotificationDisplayer.Notification;

import org.junit.Test;
import org.openide.awt.HtmlBrowser;
import org.openide.awt.NotificationDisplayer;
import org.openide.awt.NotificationDisplayer.Priority;
import org.openide.util.NetworkSettings;

/** NetBeans' URL display, proxy settings and notifications answered by the IDE. */
public class NetBeansServicesTest {

    @Test
    public void urlsReachTheIdesBrowserRunner() throws Exception {
        URL shown = new URL("http://example.org/shown");
        URL external = new URL("http://example.org/external");
        HtmlBrowser.URLDisplayer.getDefault().showURL(shown);
        HtmlBrowser.URLDisplayer.getDefault().showURLExternal(external);
        // Both the internal and the external display request are recorded by the IDE's browser
        // runner, in the order they were made.
        assertEquals(Arrays.asList(shown, external), BrowserRunner.getBrowserRunner().getOpenedURLs());
    }

    @Test
    public void proxySettingsComeFromTheIdesProxyOptions() throws Exception {
        final URI far = new URI("http://far.example.org/");
        URI near = new URI("http://near.example.org/");
        // The selector returns a proxy only for far and NO_PROXY for near, so the test can tell
        // answers from the selector apart from answers from the options.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.equals(far)
                        ? new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy", 3128)) : Proxy.NO_PROXY);
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        char[] password = "secret".toCharArray();

        // With the first flag false, no host, port or user name is reported, even for far.
        ProxyOptions.setProxyOptions(new ProxyOptions(false, ProxyType.MANUAL_PROXY, "proxy", "3128", true, "joe", password));
        assertNull(NetworkSettings.getProxyHost(far));
        assertNull(NetworkSettings.getProxyPort(far));
        assertNull(NetworkSettings.getAuthenticationUsername(far));

        ProxyOptions.setProxyOptions(new ProxyOptions(true, ProxyType.MANUAL_PROXY, "proxy", "3128", true, "joe", password));
        assertEquals("proxy", NetworkSettings.getProxyHost(far));
        // The host follows the selector for each URI, while the port comes from the options for
        // any URI.
        assertNull(NetworkSettings.getProxyHost(near));
        assertEquals("3128", NetworkSettings.getProxyPort(near));
        assertEquals("joe", NetworkSettings.getAuthenticationUsername(far));
        assertArrayEquals(password, NetworkSettings.getAuthenticationPassword(far));

        // With the fifth argument false, or with SYSTEM_PROXY, no user name is reported.
        ProxyOptions.setProxyOptions(new ProxyOptions(true, ProxyType.MANUAL_PROXY, "proxy", "3128", false, "joe", password));
        assertNull(NetworkSettings.getAuthenticationUsername(far));
        ProxyOptions.setProxyOptions(new ProxyOptions(true, ProxyType.SYSTEM_PROXY, "proxy", "3128", true, "joe", password));
        assertNull(NetworkSettings.getAuthenticationUsername(far));
    }

    /** The IDE's displayer, noting whether each notification came on the event thread. */
    static class Displayer extends oracle.javatools.ui.NotificationDisplayer {
        final List<Boolean> onEventThread = new ArrayList<Boolean>();

        @Override
        public Notification notify(Priority priority, javax.swing.Icon icon, String title, String details,
                                   javax.swing.Action action, boolean balloon) {
            onEventThread.add(EventQueue.isDispatchThread());
            return super.notify(priority, icon, title, details, action, balloon);
        }
    }

    private static void flushEventQueue() throws Exception {
        // An empty task run with invokeAndWait returns only after everything queued before it has
        // run.
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void notificationsAreShownByTheIdesDisplayer() throws Exception {
        Displayer ide = new Displayer();
        Ide.setNotificationDisplayer(ide);
        final List<String> ran = new ArrayList<String>();
        NotificationDisplayer nb = NotificationDisplayer.getDefault();

        // Called from the test thread, the show is queued onto the event thread, so the queue is
        // flushed before checking.
        org.openide.awt.Notification high = nb.notify("high", null, "details", e -> ran.add("details"), Priority.HIGH);
        flushEventQueue();
        assertEquals(Arrays.asList(true), ide.onEventThread);
        Notification shown = ide.getNotifications().get(0);
        assertEquals(oracle.javatools.ui.NotificationDisplayer.Priority.HIGH, shown.getPriority());
        // The IDE notification's details action runs the NetBeans listener that was passed in.
        shown.getDetailsAction().actionPerformed(null);
        assertEquals(Arrays.asList("details"), ran);

        nb.notify("normal", null, new JLabel(), new JLabel(), Priority.NORMAL);
        nb.notify("silent", null, "d", e -> { }, Priority.SILENT);
        flushEventQueue();
        assertEquals(oracle.javatools.ui.NotificationDisplayer.Priority.NORMAL, ide.getNotifications().get(1).getPriority());
        // NORMAL stays NORMAL, and SILENT maps to the IDE's LOW priority.
        assertEquals(oracle.javatools.ui.NotificationDisplayer.Priority.LOW, ide.getNotifications().get(2).getPriority());

        // Clearing high removes it from the IDE's list once the queue is flushed, leaving the two
        // later notifications.
        high.clear();
        flushEventQueue();
        assertEquals(2, ide.getNotifications().size());

        EventQueue.invokeAndWait(() -> { // on the event thread the notification is shown at once, and cleared at once
            org.openide.awt.Notification now = nb.notify("now", null, "d", e -> { }, Priority.NORMAL);
            assertEquals(3, ide.getNotifications().size());
            now.clear();
            assertEquals(2, ide.getNotifications().size());
        });

        // cleared while its show is still queued behind a busy event thread
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the event thread until the latch is released, so early's show is still queued
        // when clear runs.
        EventQueue.invokeLater(() -> {
            try {
                busy.await();
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        });
        nb.notify("early", null, "d", e -> { }, Priority.LOW).clear();
        busy.countDown();
        flushEventQueue();
        // After the queue drains, the count is still 2, so early was never left showing.
        assertEquals(2, ide.getNotifications().size());
    }
}
