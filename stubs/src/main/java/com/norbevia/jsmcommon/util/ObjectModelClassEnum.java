// Stand-in for the platform's jsmcommon object model class names (ObjectModelClassEnum).
package com.norbevia.jsmcommon.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

import com.norbevia.developer.schemas.bibus._3.ClassEnum;

/**
 * The content store object classes the common library names, each with its class name as the
 * content manager spells it. A constant equals another constant of the same class name and the
 * bibus {@link ClassEnum} of that name.
 */
public final class ObjectModelClassEnum implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ObjectModelClassEnum QUERY = new ObjectModelClassEnum("query");
    public static final ObjectModelClassEnum ANALYSIS = new ObjectModelClassEnum("analysis");
    public static final ObjectModelClassEnum REPORT_VIEW = new ObjectModelClassEnum("reportView");
    public static final ObjectModelClassEnum REPORT = new ObjectModelClassEnum("report");
    public static final ObjectModelClassEnum ACTIVE_REPORT = new ObjectModelClassEnum("activeReport");
    public static final ObjectModelClassEnum DOCUMENT = new ObjectModelClassEnum("document");
    public static final ObjectModelClassEnum POWERPLAY8REPORT = new ObjectModelClassEnum("powerPlay8Report");
    public static final ObjectModelClassEnum POWERPLAY8REPORTVIEW = new ObjectModelClassEnum("powerPlay8ReportView");
    public static final ObjectModelClassEnum DOCUMENT_CONTENT = new ObjectModelClassEnum("documentContent");
    public static final ObjectModelClassEnum AGENT = new ObjectModelClassEnum("agentDefinition");

    private final String m_className;

    private ObjectModelClassEnum(String className) {
        m_className = className;
    }

    /**
     * @return the bibus class enumeration of this class
     */
    public ClassEnum getClassEnum() {
        return ClassEnum.fromString(m_className);
    }

    /**
     * True for a constant of the same class name, and for a {@link ClassEnum} of that name.
     */
    public boolean equals(Object other) {
        if (other instanceof ObjectModelClassEnum) {
            return m_className.equals(((ObjectModelClassEnum) other).m_className);
        }
        if (other instanceof ClassEnum) {
            return m_className.equals(((ClassEnum) other).getValue());
        }
        return false;
    }

    public int hashCode() {
        return m_className.hashCode();
    }

    /**
     * @return the class name, e.g. "reportView"
     */
    public String toString() {
        return m_className;
    }

    private Object readResolve() throws ObjectStreamException {
        ObjectModelClassEnum[] all = { QUERY, ANALYSIS, REPORT_VIEW, REPORT, ACTIVE_REPORT, DOCUMENT,
                POWERPLAY8REPORT, POWERPLAY8REPORTVIEW, DOCUMENT_CONTENT, AGENT };
        for (int i = 0; i < all.length; i++) {
            if (all[i].m_className.equals(m_className)) {
                return all[i];
            }
        }
        return this;
    }
}
