/*
 * Holds a version identifier that is trimmed and stripped of one trailing + or *, and compares
 * versions by that string alone, so "1.4+" and "1.4" are equal and hash alike.
 */
package com.caldazo.jnlp.starter;

public final class Version {
    
    public static final Version EMPTY_VERSION = new Version("");
    
    /**
     * Splits on single spaces; null, or an input of only spaces such as " " whose split drops
     * every trailing empty piece, falls back to a one-element array holding EMPTY_VERSION.
     */
    public static Version[] parseVersions(String versionList){
        if(versionList != null){
            final String[] ids = versionList.split(" ");
            if(ids.length>0){
                final Version[] versions = new Version[ids.length];
                for(int i = 0; i<ids.length; i++){
                    versions[i] = new Version(ids[i]);
                }
                return versions;
            }
        }
        return new Version[]{EMPTY_VERSION};
    }

    private final String versionId;

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("The version is null");
        
        version = version.trim();
        
        // Remove the last character if it is '+' or '*'
        final int end = version.length() - 1;
        // end > 0 needs at least two characters, so a lone "+" or "*" stays as the identifier.
        if (end > 0) {
            final char c = version.charAt(end);
            switch (c) {
                case '+':
                case '*':
                    version = version.substring(0, end);
            }
        }
        
        this.versionId = version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Version))
            return false;
        return this.versionId.equals(((Version)o).versionId);
    }
    
    @Override
    public int hashCode() {
        return this.versionId.hashCode();
    }
    
}
