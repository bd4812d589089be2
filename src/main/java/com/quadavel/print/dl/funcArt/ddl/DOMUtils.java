package com.quadavel.print.dl.funcArt.ddl;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.util.List;

/**
 * Small dom4j helpers shared by the label file parsers: reading a document from a stream and
 * reading attributes and child elements of one element.
 */
public class DOMUtils {

    /**
     * Parses the whole stream as one XML document. The stream is read but not closed.
     */
    public static Document getXMLByStream(InputStream inputStream) throws DocumentException {
        // A new reader is made on every call, so no reader state is shared between calls or
        // threads.
        SAXReader reader = new SAXReader();
        return reader.read(inputStream);
    }

    /**
     * Returns the value of the named attribute, or null when the element is null or has no such
     * attribute, so callers can fall back to their own defaults.
     */
    public static String getAttribute(Element element, String name) {
        if (element == null) {
            return null;
        }
        Attribute attribute = element.attribute(name);
        return attribute == null ? null : attribute.getValue();
    }

    /**
     * Returns the direct child elements of the element in document order; text and other nodes are
     * left out.
     */
    public static List getChildElements(Element element) {
        // Unlike getAttribute, there is no null check here, so a null element throws a
        // NullPointerException.
        return element.elements();
    }
}
