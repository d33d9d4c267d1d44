// Stand-in for the platform's jsmcommon URL safety checks (CafUtilities).
package com.norbevia.jsmcommon.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

/**
 * Checks of URLs that users put into content (news item links, web service addresses) before
 * the server uses or publishes them.
 */
public final class CafUtilities {

    /**
     * Setting naming the domains that URLs may point to, separated by commas or blanks; a URL's
     * host must be one of them or a sub-domain of one. Without the setting any host is accepted.
     */
    private static final String VALID_DOMAINS = "caf.validDomainList";

    private CafUtilities() {
    }

    /**
     * A valid URL is an absolute http or https URL with a host, without blanks, control
     * characters or markup characters, whose host is in the valid domain list when the settings
     * name one.
     */
    public static boolean isValidURL(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c <= ' ' || c == 0x7f || c == '<' || c == '>' || c == '"' || c == '\'' || c == '\\') {
                return false;
            }
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return false;
        }
        String scheme = uri.getScheme();
        if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        String host = uri.getHost();
        if (host == null || host.length() == 0) {
            return false;
        }
        return isValidDomain(host.toLowerCase(Locale.ENGLISH));
    }

    private static boolean isValidDomain(String host) {
        String domains;
        try {
            domains = CRNProperties.getInstance().getProperty(VALID_DOMAINS);
        } catch (PropertiesException e) {
            domains = null;
        }
        if (domains == null || domains.trim().length() == 0) {
            return true;
        }
        String[] names = domains.trim().toLowerCase(Locale.ENGLISH).split("[,\\s]+");
        for (int i = 0; i < names.length; i++) {
            String domain = names[i].startsWith(".") ? names[i].substring(1) : names[i];
            if (domain.length() > 0 && (host.equals(domain) || host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }
}
