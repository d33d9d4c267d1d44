// Stand-in for the platform's jsmcommon XML text helpers (XMLUtils).
package com.norbevia.jsmcommon.util;

import java.util.regex.Pattern;

/**
 * Escaping of text for XML content and attribute values.
 */
public final class XMLUtils {

    /** An entity or character reference at the start of the text: &amp;name; &amp;#10; &amp;#x1F; */
    private static final Pattern REFERENCE = Pattern.compile("&(?:[A-Za-z_][A-Za-z0-9._-]*|#[0-9]+|#x[0-9A-Fa-f]+);");

    private XMLUtils() {
    }

    /**
     * Escapes &amp;, &lt;, &gt;, " and ' so the text can go in XML content or a quoted
     * attribute. An ampersand that already starts an entity or character reference is kept, so
     * text escaped before is not escaped twice ("a &amp;amp; b" stays as it is).
     *
     * @return the escaped text; "" for null
     */
    public static String escapeOnce(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                if (REFERENCE.matcher(text).region(i, text.length()).lookingAt()) {
                    out.append(c);
                } else {
                    out.append("&amp;");
                }
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&apos;");
                break;
            default:
                out.append(c);
            }
        }
        return out.toString();
    }
}
