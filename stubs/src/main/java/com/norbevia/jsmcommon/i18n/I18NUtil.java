// Stand-in for the platform's message lookup I18NUtil (jsmcommon i18n).
package com.norbevia.jsmcommon.i18n;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Finds the text of an {@link I18NCode} by its key in the message bundles (.properties resources),
 * in the locale asked for, and formats it with {@link MessageFormat} and the given parameters.
 * The bundles are tried in order: the agent service's own messages, then the library's. A code
 * that no bundle knows shows its key and its parameters.
 */
public final class I18NUtil
{
    /** Base names of the message bundles, tried in this order. */
    private static final String[] BUNDLES = {
        "com.norbevia.asv.i18n.asvMessages",
        "com.norbevia.jsmcommon.i18n.messages"
    };

    private static final ResourceBundle.Control CONTROL =
        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private I18NUtil()
    {
    }

    public static String getMessage(I18NCode code, Locale locale)
    {
        return getMessage(code, null, locale);
    }

    /**
     * @param code   the message code
     * @param params the message parameters ({0}, {1}, ...), may be null
     * @param locale the locale of the text; null means the default locale
     * @return the formatted text, or the key and the parameters when no bundle has the key
     */
    public static String getMessage(I18NCode code, Object[] params, Locale locale)
    {
        if (code == null)
            return (params == null || params.length == 0) ? "" : Arrays.toString(params);
        if (locale == null)
            locale = Locale.getDefault();

        String pattern = findText(code.getKey(), locale);
        if (pattern == null)
            return describe(code, params);
        try
        {
            return new MessageFormat(pattern, locale).format(params == null ? new Object[0] : params);
        }
        catch (IllegalArgumentException e)
        {
            // A pattern MessageFormat cannot read is shown as it is, with the parameters.
            return (params == null || params.length == 0) ? pattern : pattern + " " + Arrays.toString(params);
        }
    }

    private static String findText(String key, Locale locale)
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = I18NUtil.class.getClassLoader();
        for (int i = 0; i < BUNDLES.length; i++)
        {
            try
            {
                ResourceBundle bundle = ResourceBundle.getBundle(BUNDLES[i], locale, loader, CONTROL);
                if (bundle.containsKey(key))
                    return bundle.getString(key);
            }
            catch (MissingResourceException e)
            {
                // This bundle is not on the class path; try the next one.
            }
        }
        return null;
    }

    private static String describe(I18NCode code, Object[] params)
    {
        if (params == null || params.length == 0)
            return code.getKey();
        return code.getKey() + " " + Arrays.toString(params);
    }
}
