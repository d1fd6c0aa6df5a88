/*
 * Looks up element handlers by the qualified tag name that XmlHandler passes in, and rejects any
 * name missing from the supplied map with a SAXException, which stops the parse on unknown tags.
 */
package com.caldazo.jnlp.support.xml;

import java.util.Map;

import org.xml.sax.SAXException;

public class XmlElements {
    
    private final Map elements;
    
    public XmlElements(Map elements) {
        this.elements = elements;
    }
    
    public XmlElement getElement(String name) throws SAXException {
        XmlElement element = (XmlElement)elements.get(name);
        if(element == null)
            throw new SAXException("Unsupported element: " + name);
        return element;
    }
    
}
