/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ideimpl.extension;

import java.util.List;

import org.openide.filesystems.FileObject;

/** What the IDE's extension loader asks of the cache of its extensions' layers. */
public interface LayerCache {
    boolean isCacheLoaded();

    void init(List<ExtXmlBuffer> buffers);

    FileObject getRoot();

    /** The layer XML of one extension. */
    final class ExtXmlBuffer {
        private final String id;
        private final byte[] content;

        public ExtXmlBuffer(String id, byte[] content) {
            this.id = id;
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
