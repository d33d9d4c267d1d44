// Stand-in for the platform's jsmcommon locale helpers (LocaleUtil).
package com.norbevia.jsmcommon.util;

import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;

/**
 * Locales from the platform's locale strings ("en", "en-us", "fr_FR") and from the user
 * preferences of a bibus header. A content locale keeps the region ("en-us" is en_US); a product
 * locale, the language the product's own messages are shown in, keeps only the language.
 */
public final class LocaleUtil {

    /** Name of the user preference holding the product locale. */
    private static final String PRODUCT_LOCALE = "productLocale";

    private LocaleUtil() {
    }

    /**
     * Parses a locale string: language, then optionally region and variant, separated by '-'
     * or '_', in any case ("en-us", "fr_FR", "de").
     *
     * @return the locale; the JVM's default locale for null or blank text
     */
    public static Locale getLocale(String text) {
        if (text == null || text.trim().length() == 0) {
            return Locale.getDefault();
        }
        String[] parts = text.trim().replace('-', '_').split("_", 3);
        String language = parts[0].toLowerCase(Locale.ENGLISH);
        String country = parts.length > 1 ? parts[1].toUpperCase(Locale.ENGLISH) : "";
        String variant = parts.length > 2 ? parts[2] : "";
        return new Locale(language, country, variant);
    }

    /**
     * @return the content locale named by the text: language and region
     */
    public static Locale createContentLocale(String text) {
        Locale locale = getLocale(text);
        return new Locale(locale.getLanguage(), locale.getCountry());
    }

    /**
     * @return the product locale named by the text: its language only
     */
    public static Locale createProductLocale(String text) {
        return new Locale(getLocale(text).getLanguage());
    }

    /**
     * @return the product locale of the header's user preferences, else that of the JVM's
     *         default locale
     */
    public static Locale getProductLocale(BiBusHeader header) {
        String preference = getUserPreference(PRODUCT_LOCALE, header);
        return createProductLocale(preference != null ? preference : Locale.getDefault().toString());
    }

    /**
     * @return the value of the named user preference carried in the header, or null when the
     *         header has none of that name
     */
    public static String getUserPreference(String name, BiBusHeader header) {
        if (name == null || header == null || header.getUserPreferenceVars() == null) {
            return null;
        }
        UserPreferenceVar[] vars = header.getUserPreferenceVars();
        for (int i = 0; i < vars.length; i++) {
            if (vars[i] != null && name.equals(vars[i].getName())) {
                return vars[i].getValue();
            }
        }
        return null;
    }
}
