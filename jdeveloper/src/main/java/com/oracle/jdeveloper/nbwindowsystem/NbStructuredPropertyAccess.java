/*
 * Stores a tree of properties as XML: each instance wraps one DOM element, and each child wraps a
 * child element of the same document. Writes through any wrapper therefore change the one shared
 * tree. A root comes either from the public constructor, which makes a new document, or from
 * fromString, which parses one. toString writes the wrapped element back out as text, and integers
 * are stored as decimal attribute strings.
 */
package com.oracle.jdeveloper.nbwindowsystem;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.ide.util.StructuredPropertyAccess;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Property tree kept as XML elements: properties are attributes, child nodes are child elements.
 */
public class NbStructuredPropertyAccess implements StructuredPropertyAccess {
    /**
     * Every wrapper that comes from the same root shares this element's owner document.
     */
    private final Element element;

    public NbStructuredPropertyAccess(String rootName) {
        this(builder().newDocument().createElement(rootName));
        // Appending the element makes it the new document's root, which is what toString and
        // fromString work on.
        element.getOwnerDocument().appendChild(element);
    }

    private NbStructuredPropertyAccess(Element element) {
        this.element = element;
    }

    /**
     * A new factory is made on each call; a configuration failure becomes an unchecked
     * IllegalStateException.
     */
    private static DocumentBuilder builder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static String toString(StructuredPropertyAccess props) {
        StringWriter out = new StringWriter();
        try {
            // Only an NbStructuredPropertyAccess can be written, because of the cast. The default
            // transformer copies the element's subtree to the writer unchanged.
            TransformerFactory.newInstance().newTransformer().transform(
                    new DOMSource(((NbStructuredPropertyAccess) props).element), new StreamResult(out));
        } catch (TransformerException ex) {
            throw new IllegalStateException(ex);
        }
        return out.toString();
    }

    public static NbStructuredPropertyAccess fromString(String xml) throws IOException, SAXException {
        // Wraps the document's root element; malformed text makes parse throw a SAXException.
        return new NbStructuredPropertyAccess(builder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    @Override
    public Iterator<StructuredPropertyAccess> getChildNodes(String name) {
        List<StructuredPropertyAccess> children = new ArrayList<StructuredPropertyAccess>();
        // Only direct children are matched, by exact element name and in document order; text and
        // other nodes are skipped, and no match gives an empty iterator.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                children.add(new NbStructuredPropertyAccess((Element) n));
            }
        }
        return children.iterator();
    }

    @Override
    public StructuredPropertyAccess addChildNode(String name) {
        // Names may repeat: adding "state" twice appends two state elements after any existing
        // children.
        Element child = element.getOwnerDocument().createElement(name);
        element.appendChild(child);
        return new NbStructuredPropertyAccess(child);
    }

    @Override
    public String getProperty(String name, String defaultValue) {
        // hasAttribute tells a missing attribute from an empty one: a value set to "" comes back
        // as "", not as the default.
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    @Override
    public void setProperty(String name, String value) {
        if (value == null) {
            // Removing the attribute makes a later getProperty return its default.
            element.removeAttribute(name);
        } else {
            element.setAttribute(name, value);
        }
    }

    @Override
    public int getIntegerProperty(String name, int defaultValue) {
        try {
            // A missing property passes null, and Integer.parseInt(null) throws
            // NumberFormatException. So missing, non-numeric and out-of-range text all give the
            // default: "12" gives 12, while "12a" and "99999999999" give defaultValue.
            return Integer.parseInt(getProperty(name, null));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    @Override
    public void setIntegerProperty(String name, int value) {
        // Stored in decimal, so -5 becomes "-5" and reads back as -5.
        setProperty(name, Integer.toString(value));
    }
}
