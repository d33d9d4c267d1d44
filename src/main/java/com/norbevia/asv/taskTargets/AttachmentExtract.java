/*
 * Captures, for one delivery memo part, the attachment name, the search path of its source, and
 * the output format and locale it asks for, so that they can be matched against what a report
 * produces. The static factory picks a constructor by the part's runtime type and returns null for
 * any other kind of part. Callers therefore get a record only for plain memo objects and agent
 * memo objects.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;

public final class AttachmentExtract {

    /**
     * Stays null when the memo part has no search path object, or when that object holds no value.
     */
    private String m_searchPath;
    private String m_name;
    private String m_format;
    private String m_locale;


    /**
     * Plain memo objects supply no format or locale of their own here, so the defaults passed in
     * are always used.
     */
    private AttachmentExtract(MemoPartObject mpo, String locale, String format) {
        m_name = mpo.getName();
        m_format = format;
        m_locale = locale;
        SearchPathSingleObject spso = mpo.getSearchPath();
        if (spso != null) {
            m_searchPath = spso.get_value();
            if (m_searchPath == null) {
                // the search path object carries no value
            }
        }
    }

    private AttachmentExtract(MemoPartAgentObject mpao, String locale, String format) {
        m_name = mpao.getName();
        // The part's own value wins only if it is non-null and non-empty; for example, a part
        // format of "" with a default of "HTML" gives "HTML".
        if (mpao.getFormat() != null && mpao.getFormat().length() > 0)
            m_format = mpao.getFormat();
        else
            m_format = format;
        if (mpao.getLocale() != null && mpao.getLocale().length() > 0)
            m_locale = mpao.getLocale();
        else
            m_locale = locale;
        SearchPathSingleObject spso = mpao.getSearchPath();
        if (spso != null) {
            m_searchPath = spso.get_value();
            if (m_searchPath == null) {
                // the search path object carries no value
            }
        }
    }


    public String getName() {
        return m_name;
    }

    public String getPath() {
        return m_searchPath;
    }

    public String getFormat() {
        return m_format;
    }

    public String getLocale() {
        return m_locale;
    }

    public static AttachmentExtract getAttachmentValidation(final MemoPart memoPart, final String locale, final String format) {
        AttachmentExtract result = null;
        if (memoPart instanceof com.norbevia.developer.schemas.bibus._3.MemoPartObject)
            result = new AttachmentExtract((MemoPartObject) memoPart, locale, format);
        else if (memoPart instanceof com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject)
            result = new AttachmentExtract((com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject) memoPart, locale, format);
        return result;
    }

}
