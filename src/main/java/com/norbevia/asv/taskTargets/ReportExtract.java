/*
 * Holds the locales, output formats and name of one report, and answers whether an attachment's
 * locale and format are both among them. Matching uses one shared English collator at primary
 * strength, so case differences are ignored; for example, "pdf" matches "PDF".
 */
package com.norbevia.asv.taskTargets;

import java.text.Collator;
import java.util.Locale;

public final class ReportExtract {

    private String[] m_formats;
    private String[] m_locales;
    private String m_reportName;
    private static java.text.Collator itsTextComparator = java.text.Collator.getInstance(java.util.Locale.ENGLISH);


    public ReportExtract(String[] locales, String[] formats, String reportName) {
        // Null arrays become empty, so a report built without them supports nothing, and a null
        // requested value never matches.
        m_formats = formats == null ? new String[0] : formats;
        m_locales = locales == null ? new String[0] : locales;
        m_reportName = reportName;
    }

    public String getName() {
        return m_reportName;
    }

    private boolean supportsFormat(String format) {
        boolean result = false;
        if (format == null) return result;
        // The scan runs from the end and stops at the first match, so the order of entries does
        // not change the answer.
        for (int counter = m_formats.length - 1; counter >= 0; counter--)
            if (0 == compareText(m_formats[counter], format)) {
                result = true;
                break;
            }
        return result;
    }

    private boolean supportsLocale(String locale) {
        boolean result = false;
        if (locale == null) return result;
        for (int counter = m_locales.length - 1; counter >= 0; counter--)
            if (0 == compareText(m_locales[counter], locale)) {
                result = true;
                break;
            }
        return result;
    }

    public boolean supportsOutput(AttachmentExtract oneAv) {
        boolean result = false;
        result = supportsLocale(oneAv.getLocale()) && supportsFormat(oneAv.getFormat());
        return result;
    }

    static int compareText(String source, String target) {
        return itsTextComparator.compare(source, target);
    }

    static {
        // This runs after the field initializer above, so the strength is set before any
        // comparison; ReportAttachmentChecker shares the same collator through compareText.
        itsTextComparator.setStrength(java.text.Collator.PRIMARY);
    }

}
