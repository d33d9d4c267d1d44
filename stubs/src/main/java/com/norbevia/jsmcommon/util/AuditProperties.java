// Stand-in for the platform's jsmcommon audit record fields (AuditProperties).
package com.norbevia.jsmcommon.util;

/**
 * The fields an audit log entry carries besides its message: the operation, the object it
 * concerns, the service that reports it and the outcome. The logger prints it with toString().
 */
public class AuditProperties {

    private final String m_operation;
    private final String m_target;
    private final String m_service;
    private final String m_status;

    /**
     * @param operation the audited operation, e.g. "Execute"
     * @param target    the search path of the object concerned, may be empty
     * @param service   the reporting service, e.g. "AgentService"
     * @param status    the outcome, e.g. "Warning"
     */
    public AuditProperties(String operation, String target, String service, String status) {
        m_operation = operation;
        m_target = target;
        m_service = service;
        m_status = status;
    }

    public String toString() {
        return "[operation=" + m_operation + ", target=" + m_target + ", service=" + m_service
                + ", status=" + m_status + "]";
    }
}
