/*
 * Collects a launch description's resource references into two insertion-ordered sets, picked by
 * each reference's isLazy flag, next to a main jar reference and a Properties object that are only
 * stored and returned. Each of the four iterator methods builds a ResourceIterator that walks one
 * set and keeps either the LibraryReference entries or all the others, so callers see eager or
 * lazy jars and libraries separately without reaching the sets themselves.
 */
package com.caldazo.jnlp.starter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * resources tag extractor
 * 
 *
 */
public final class Resources {
   
    /**
     * Copies the matching entries into a new list when it is created, so references added later
     * never show up in an iterator already handed out, and removal through it is refused.
     */
    private class ResourceIterator implements Iterator {
        
        private static final int JAR = 0;
        private static final int LIB = 1;
        
        private final Iterator iterator;
        
        ResourceIterator(int type, boolean isEager) {
            final List tmp = new ArrayList();
            final Iterator it = (isEager ? eager : lazy).iterator();

            while (it.hasNext()) {
                final Object o = it.next();
                
                final boolean isLib = o instanceof LibraryReference;
                if ((type == LIB && isLib) || (type == JAR && !isLib))
                    tmp.add(o);
            }
            iterator = tmp.iterator();
        }
        
        public boolean hasNext() {
            return iterator.hasNext();
        }

        public Object next() {
            return iterator.next();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private final Set eager;
    
    private final Set lazy;
    
    private Reference main = null;
    
    private Properties properties = null;
    
    public Resources(){
        // LinkedHashSet keeps the order in which references were added and drops a reference equal
        // to one already present.
        eager = Collections.synchronizedSet(new LinkedHashSet());
        lazy = Collections.synchronizedSet(new LinkedHashSet());
    }
    
    public void addReference(Reference ref)
    {
        if(ref == null)
            return;
        
        if(ref.isLazy())
            lazy.add(ref);
        else
            eager.add(ref);
    }
    
    public Iterator eagerJars()
    {
        return new ResourceIterator(ResourceIterator.JAR, true);
    }
    
    public Iterator eagerLibs()
    {
        return new ResourceIterator(ResourceIterator.LIB, true);
    }
    
    public Reference getMainJar()
    {
        return main;
    }
    
    public Properties getProperties()
    {
        return properties;
    }
    
    public Iterator lazyJars()
    {
        return new ResourceIterator(ResourceIterator.JAR, false);
    }
    
    public Iterator lazyLibs()
    {
        return new ResourceIterator(ResourceIterator.LIB, false);
    }
    
    public void setMainJar(Reference resource)
    {
        this.main = resource;
    }
    
    public void setProperties(Properties props)
    {
        this.properties = props;
    }
    
    public static String[] parseKeys(String keys) {
        // Splits on single spaces only, so "a b" gives two keys while "a  b" gives three with an
        // empty middle one.
        if (keys == null || keys.length() == 0) return(new String[0]);
        return(keys.split(" "));
    }
    
}
