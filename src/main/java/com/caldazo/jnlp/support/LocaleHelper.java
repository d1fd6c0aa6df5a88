/*
 * Builds a fallback chain once, at class load, from the JVM default locale, ordered from most to
 * least specific: the full locale when it has a variant, then language with country, then language
 * alone. For a default locale of de_CH with a variant, getLocales returns three entries; for plain
 * de it returns one, and a later change of the default locale is not seen.
 */
package com.caldazo.jnlp.support;

import java.util.Locale;

public class LocaleHelper {
    
    private final static LocaleHelper INSTANCE = new LocaleHelper();
    
    private final Locale variant;
    
    private final Locale country;
    
    private final Locale language;
    
    private final Locale[] locales;

    private LocaleHelper() {

        Locale tmp = Locale.getDefault();
        
        int count = 0;
        
        if (tmp.getVariant().length() > 0) {
            variant = tmp;
            ++count;
            tmp = new Locale(tmp.getLanguage(), tmp.getCountry());
        }
        else
            variant = null;

        if (tmp.getCountry().length() > 0) {
            country = tmp;
            ++count;
            tmp = new Locale(tmp.getLanguage(), "");
        }
        else
            country = null;

        language = tmp;
        // tmp is never null here, so the language entry is always counted and always ends the
        // array.
        if (language != null)
            ++count;
        
        locales = new Locale[count];
        
        int i = 0;
        if (variant != null)
            locales[i++] = variant;
        
        if (country != null)
            locales[i++] = country;

        if (language != null)
            locales[i++] = language;
        
    }
    
    public static Locale getCountryLocale() {
        return INSTANCE.country;
    }

    public static Locale getLanguageLocale() {
        return INSTANCE.language;
    }

    public static Locale getVariantLocale() {
        return INSTANCE.variant;
    }
    
    /**
     * A null argument throws NullPointerException, since equals is called on it.
     */
    public static boolean matches(Locale locale) {
        return (locale.equals(INSTANCE.variant) || locale.equals(INSTANCE.country) || locale.equals(INSTANCE.language));
    }
    
    public static Locale[] getLocales() {
        return INSTANCE.locales;
    }
    
}
