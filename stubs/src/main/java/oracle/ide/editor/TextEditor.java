/* Stand-in for the IDE's API, written from the callers in this project. */
package oracle.ide.editor;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The IDE's plain text view of a document. */
public class TextEditor extends Editor {
    private final JTextArea text = new JTextArea();
    private final JScrollPane gui = new JScrollPane(text);

    @Override
    public void open() {
        super.open();
        try (InputStream in = getContext().getNode().getURL().openStream()) {
            text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setText(e.toString());
        }
    }

    @Override
    public Component getGUI() {
        return gui;
    }
}
