/*
 * Collects report outputs keyed by search path, plus attachment records, then lists the
 * attachments that no registered report can deliver. addPathMap and addMemoPart only accumulate
 * data, and doValidation compares each attachment's locale and format against the report at its
 * path. An attachment whose path matches no report passes only if the path equals "eventOutput"
 * under the shared collator.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ReportAttachmentChecker {

    private HashMap m_pathToFormatMap;
    private ArrayList m_attachments;
    private String m_contentLocale;
    private String m_format;
    private static String eventOutputSearchPath = "eventOutput";

    public ReportAttachmentChecker(String contentLocale, String format) {
        m_contentLocale = contentLocale;
        m_format = format;
        m_pathToFormatMap = new HashMap();
        m_attachments = new ArrayList();
    }

    public void addPathMap(final String searchPath, String[] locales, String[] formats, String reportName) {
        if (locales == null || locales.length == 0) // No locales given, then just use content locale
            locales = new String[]{m_contentLocale};
        ReportExtract reportExtract = new ReportExtract(locales, formats, reportName);
        // A second report with the same search path replaces the earlier entry.
        m_pathToFormatMap.put(searchPath, reportExtract);
    }

    public void addMemoPart(MemoPart memoPart) {
        // Parts for which the factory returns null, being neither of its two object kinds, are not
        // kept.
        AttachmentExtract oneAV = AttachmentExtract.getAttachmentValidation(memoPart, m_contentLocale, m_format);
        if (oneAV != null)
            m_attachments.add(oneAV);
    }

    private boolean isOutputSupported(AttachmentExtract oneAv) {
        boolean result = false;
        if (m_pathToFormatMap.containsKey(oneAv.getPath())) {
            ReportExtract reportExtract = (ReportExtract) m_pathToFormatMap.get(oneAv.getPath());
            result = reportExtract.supportsOutput(oneAv);
        } else { // Search path is not a known report
            // only eventOutput is accepted then
            result = ReportExtract.compareText(eventOutputSearchPath, oneAv.getPath()) == 0;
        }
        return result;
    }




    private String getReportName(final String searchPath) {
        // The message for MSG_AGS_REPORT_TASK_MISSING, in the content locale, stands in when no
        // report is registered at the path; a registered report without a default name yields
        // null.
        String result = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_REPORT_TASK_MISSING, null, LocaleUtil.createContentLocale(m_contentLocale));
        if (m_pathToFormatMap.containsKey(searchPath)) {
            ReportExtract reportExtract = (ReportExtract) m_pathToFormatMap.get(searchPath);
            result = reportExtract.getName();
        }
        return result;
    }


    public String[] doValidation() {
        String[] result = new String[0];
        ArrayList faultyOnes = new ArrayList();
        AttachmentExtract oneAv = null;
        for (Iterator attachments = m_attachments.iterator(); attachments.hasNext(); ) {
            oneAv = (AttachmentExtract) attachments.next();
            if (!isOutputSupported(oneAv))
                faultyOnes.add(oneAv.getName() + ":" + getReportName(oneAv.getPath()));
        }
        if (faultyOnes.size() > 0)
            result = (String[]) faultyOnes.toArray(result);
        return result;
    }


}
