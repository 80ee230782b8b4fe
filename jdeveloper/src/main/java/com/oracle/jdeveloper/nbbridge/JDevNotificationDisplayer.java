/*
 * Shows notifications through the IDE's own notification displayer on behalf of openide callers.
 * Both notify overloads call the IDE displayer on the event dispatch thread: on that thread they
 * call it at once, and from any other thread they return a NotificationImpl immediately and fill
 * in the IDE notification later from an invokeLater task. NotificationImpl records clear requests
 * in a volatile flag, so a clear that arrives before the deferred display still removes the
 * notification once it exists.
 */
package com.oracle.jdeveloper.nbbridge;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

import oracle.ide.Ide;

import org.openide.awt.Notification;
import org.openide.awt.NotificationDisplayer;
import org.openide.util.lookup.ServiceProvider;

/**
 * Class for displaying urgent notifications to the user.
 *
 */
@ServiceProvider(service = NotificationDisplayer.class, position = 10)
public class JDevNotificationDisplayer extends NotificationDisplayer
{
    @Override
    public Notification notify(final String title,
                               final Icon icon,
                               final String detailsText,
                               final ActionListener detailsAction,
                               final Priority priority)
    {
        if (EventQueue.isDispatchThread())
        {
            oracle.javatools.ui.NotificationDisplayer nd =
                Ide.getNotificationDisplayer();
            oracle.javatools.ui.NotificationDisplayer.Notification notification =
                nd.notify(convertPriority(priority), icon, title, detailsText,
                          getAction(detailsAction), true);
            return new NotificationImpl(notification);
        }
        // Returned before anything is shown; its IDE notification stays null until the queued task
        // runs, so a clear in between only sets the flag.
        final NotificationImpl nbNotification = new NotificationImpl(null);
        EventQueue.invokeLater(new Runnable(){
                                   public void run()
                                   {
                                       oracle.javatools.ui.NotificationDisplayer nd =
                                           Ide.getNotificationDisplayer();
                                       oracle.javatools.ui.NotificationDisplayer.Notification notification =
                                           nd.notify(convertPriority(priority),
                                                     icon, title, detailsText,
                                                     getAction(detailsAction), true);
                                       // setNotification also applies any clear that arrived while
                                       // the task was queued.
                                       nbNotification.setNotification(notification);
                                   }
                               });
        return nbNotification;
    }

    @Override
    public Notification notify(final String title,
                               final Icon icon,
                               final JComponent balloonDetails,
                               final JComponent popupDetails,
                               final Priority priority)
    {
        if (EventQueue.isDispatchThread())
        {
            oracle.javatools.ui.NotificationDisplayer nd =
                Ide.getNotificationDisplayer();
            oracle.javatools.ui.NotificationDisplayer.Notification notification =
                nd.notify(convertPriority(priority), icon, title,
                          balloonDetails, popupDetails);
            return new NotificationImpl(notification);
        }
        // Same deferral as the text-based overload, with the balloon and popup components passed
        // through instead of text and an action.
        final NotificationImpl nbNotification = new NotificationImpl(null);
        EventQueue.invokeLater(new Runnable(){
                                   public void run()
                                   {
                                       oracle.javatools.ui.NotificationDisplayer nd =
                                           Ide.getNotificationDisplayer();
                                       oracle.javatools.ui.NotificationDisplayer.Notification notification =
                                           nd.notify(convertPriority(priority),
                                                     icon, title, balloonDetails,
                                                     popupDetails);
                                       nbNotification.setNotification(notification);
                                   }
                               });
        return nbNotification;
    }
    
    /**
     * HIGH and NORMAL map to their IDE counterparts; any other value, or null, becomes LOW.
     */
    private static oracle.javatools.ui.NotificationDisplayer.Priority convertPriority(Priority nbPriority) {
        oracle.javatools.ui.NotificationDisplayer.Priority jdevPriority = 
            oracle.javatools.ui.NotificationDisplayer.Priority.LOW;
        if (nbPriority != null) {
            switch (nbPriority) {
            case HIGH:
                jdevPriority = 
                    oracle.javatools.ui.NotificationDisplayer.Priority.HIGH;
                break;
            case NORMAL:
                jdevPriority = 
                    oracle.javatools.ui.NotificationDisplayer.Priority.NORMAL;
                break;
            }
        }
        return jdevPriority;
    }
    
    /**
     * Adapts the listener to an Action whose actionPerformed forwards the event unchanged.
     */
    private static Action getAction(final ActionListener al) {
        return 
            new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                al.actionPerformed(e);
            }
        };
    }
    
    /**
     * Handle given to callers: it holds the IDE notification once known and is itself the Runnable
     * that removes it on the dispatch thread.
     */
    private static class NotificationImpl 
    extends Notification
    implements Runnable {
        /**
         * Volatile, so a value written by the dispatch thread in setNotification is seen by clear
         * called from other threads.
         */
        private volatile oracle.javatools.ui.NotificationDisplayer.Notification jdevNotification;
        private volatile boolean cleared;
        
        NotificationImpl(oracle.javatools.ui.NotificationDisplayer.Notification n) {
            this.jdevNotification = n;
        }
        
        /**
         * Runs on the dispatch thread after a deferred display; if clear already ran, the new
         * notification is removed right after being shown.
         */
        void setNotification(oracle.javatools.ui.NotificationDisplayer.Notification n) {
            assert this.jdevNotification == null && n != null;
            assert EventQueue.isDispatchThread();
            this.jdevNotification = n;
            if (this.cleared) {
                clearImpl();
            }
        }
        
        /**
         * Setting cleared before reading the notification means a clear that comes before
         * setNotification is picked up there. An existing notification is removed on the dispatch
         * thread, directly or through invokeLater(this).
         */
        public void clear() {
            this.cleared = true;
            if (this.jdevNotification != null) {
                if (EventQueue.isDispatchThread()) {
                    clearImpl();
                } else {
                    EventQueue.invokeLater(this);
                }
            }
        }
        
        private void clearImpl() {
            this.jdevNotification.remove();
        }
        
        // invokeLater
        public void run() {
            clearImpl();
        }
    }
}
