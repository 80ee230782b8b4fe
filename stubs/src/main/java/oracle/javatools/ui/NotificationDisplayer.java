/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.javatools.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/** Shows the IDE's notifications; the stand-in keeps those shown until they are removed. */
public class NotificationDisplayer {
    public enum Priority { HIGH, NORMAL, LOW }

    private final List<Notification> shown = new ArrayList<Notification>();

    /**
     * This stub ignores the icon, the details text and the balloon flag, and draws nothing; it
     * only records the notification, whereas the IDE's displayer shows it to the user.
     */
    public Notification notify(Priority priority, Icon icon, String title, String details, Action detailsAction,
                               boolean balloon) {
        return show(new Notification(priority, title, detailsAction));
    }

    public Notification notify(Priority priority, Icon icon, String title, JComponent balloonDetails,
                               JComponent popupDetails) {
        return show(new Notification(priority, title, null));
    }

    private synchronized Notification show(Notification n) {
        shown.add(n);
        return n;
    }

    public synchronized List<Notification> getNotifications() {
        return new ArrayList<Notification>(shown);
    }

    public class Notification {
        private final Priority priority;
        private final String title;
        private final Action detailsAction;

        Notification(Priority priority, String title, Action detailsAction) {
            this.priority = priority;
            this.title = title;
            this.detailsAction = detailsAction;
        }

        public Priority getPriority() {
            return priority;
        }

        public String getTitle() {
            return title;
        }

        public Action getDetailsAction() {
            return detailsAction;
        }

        public void remove() {
            synchronized (NotificationDisplayer.this) {
                shown.remove(this);
            }
        }
    }
}
