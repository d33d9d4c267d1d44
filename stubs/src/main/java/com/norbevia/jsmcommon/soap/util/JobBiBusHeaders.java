// Stand-in for the platform's JobBiBusHeaders: the biBusHeader a job runs with, and what it says about the user.
package com.norbevia.jsmcommon.soap.util;

import java.util.Locale;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.util.LocaleUtil;

/**
 * The biBusHeader of the request a job serves (the calls it makes carry it), with the user
 * preferences the header holds.
 */
public class JobBiBusHeaders
{
    private BiBusHeader biBusHeader;

    public JobBiBusHeaders(BiBusHeader biBusHeader)
    {
        this.biBusHeader = biBusHeader;
    }

    public BiBusHeader getBiBusHeader()
    {
        return biBusHeader;
    }

    public void setBiBusHeader(BiBusHeader biBusHeader)
    {
        this.biBusHeader = biBusHeader;
    }

    /** @return the user's content locale preference ({@code contentLocale}), or null */
    public String getUserPreferenceContentLocale()
    {
        return LocaleUtil.getUserPreference("contentLocale", biBusHeader);
    }

    /** @return the user's product locale preference ({@code productLocale}), or null */
    public String getUserPreferenceProductLocale()
    {
        return LocaleUtil.getUserPreference("productLocale", biBusHeader);
    }

    /** @return the user's output format preference ({@code format}), or null */
    public String getUserPreferenceOutputFormat()
    {
        return LocaleUtil.getUserPreference("format", biBusHeader);
    }

    /**
     * @return the locale of the user's interface (product locale), the JVM default without one
     */
    public Locale getProductLocale()
    {
        Locale locale = LocaleUtil.getProductLocale(biBusHeader);
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * @return the locale of the content (content locale preference), the JVM default without one
     */
    public Locale getLocale()
    {
        String contentLocale = getUserPreferenceContentLocale();
        Locale locale = contentLocale == null ? null : LocaleUtil.getLocale(contentLocale);
        return locale == null ? Locale.getDefault() : locale;
    }
}
