/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.model;

public class UpdateMessage {
    public static final int OBJECT_RENAMED = 1;
    public static final int ATTRIBUTE_CHANGED = 2;
    private final int messageID;

    public UpdateMessage(int messageID) {
        this.messageID = messageID;
    }

    public int getMessageID() {
        return messageID;
    }
}
