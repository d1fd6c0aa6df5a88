/*
 * One SAX element kind with a fixed expected parent, used by XmlHandler to check nesting: a start
 * tag is accepted only while the handler's current element is this element's parent (null meaning
 * the document root) and then makes this element current, and the end tag must find this element
 * current and restores the parent.
 */
package com.caldazo.jnlp.support.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlElement {
    
    private final String name;
    
    private XmlElement parent;
    
    public XmlElement(String name) {
        this.name = name;
    }
    
    public void setParent(XmlElement parent) {
        this.parent = parent;
    }
    
    public void startElement(Attributes attrs, XmlHandler handler) throws SAXException {
        if(!handler.isCurrentElement(parent))
            throw new SAXException(this + " tag misplaced within " + handler.getCurrentElement() + (parent != null ? ", should be within " + parent : ""));
        handler.setCurrentElement(this);
    }
    
    public void endElement(XmlHandler handler) throws SAXException {
        if(!handler.isCurrentElement(this))
            throw new SAXException(this + " end tag without matching start tag");
        handler.setCurrentElement(parent);
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
}
