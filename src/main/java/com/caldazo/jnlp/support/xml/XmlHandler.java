/*
 * SAX handler base that routes every start and end tag to the XmlElement registered under its
 * qualified name, which checks nesting and moves currentElement, and gathers character data into
 * textBuffer for subclasses to read through text().
 */
package com.caldazo.jnlp.support.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlHandler extends DefaultHandler {
    
    private final XmlElements elements;

    private XmlElement currentElement;
    
    /**
     * Nothing in this class clears the buffer, so text from successive elements builds up unless a
     * subclass resets it.
     */
    protected final StringBuffer textBuffer = new StringBuffer();
    
    protected XmlHandler(XmlElements elements) {
        this.elements = elements;
    }
    
    @Override
    public void characters(char[] text, int start, int length) throws SAXException {
        textBuffer.append(text, start, length);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException {
        elements.getElement(qualifiedName).endElement(this);
    }
    
    @Override
    public void ignorableWhitespace(char[] text, int start, int length) throws SAXException {
        // Whitespace is recorded only after some text, as one space per callback, so leading
        // ignorable whitespace never enters the buffer.
        if (textBuffer.length() > 0)
            textBuffer.append(' ');
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs) throws SAXException {
        elements.getElement(qualifiedName).startElement(attrs, this);
    }
    
    /**
     * Trims Character.isWhitespace characters from both ends without changing the buffer: "  ab
     * \n" yields "ab", and an all-whitespace buffer yields an empty string.
     */
    protected String text() {
        int start = 0;
        int end = textBuffer.length();
        
        while (end > 0 && Character.isWhitespace(textBuffer.charAt(end-1)))
            --end;
        while (start < end && Character.isWhitespace(textBuffer.charAt(start)))
            ++start;
        
        return textBuffer.substring(start, end);
    }
    
    public void setCurrentElement(XmlElement element) {
        this.currentElement = element;
    }
    
    public boolean isCurrentElement(XmlElement element) {
        return (element == this.currentElement);
    }
    
    public XmlElement getCurrentElement() {
        return this.currentElement;
    }
    
}
