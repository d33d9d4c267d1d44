// Stand-in for the platform's jsmcommon collector of validation results (ValidationResultHandler).
package com.norbevia.jsmcommon.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Collects the messages a validation produces, each with its severity, for the request whose
 * headers it holds. The severity asked for (the validation severity) says which messages make
 * the validation fail: {@link #validate()} raises those at or above it as a SOAP fault to the
 * client.
 */
public class ValidationResultHandler {

    /** The validation severity when none is asked for. */
    static final SeverityEnum DEFAULT_SEVERITY = SeverityEnum.warn;

    /** Element name of each failing message in the fault details (bibus namespace). */
    private static final QName MESSAGE_DETAIL = new QName("http://developer.norbevia.com/schemas/bibus/3/", "validationMessage");

    private final JobBiBusHeaders m_headers;
    private final SeverityEnum m_severity;
    private final List<I18NMessage> m_messages = new ArrayList<I18NMessage>();

    /**
     * @param headers  the headers of the request validated, may be null
     * @param severity the validation severity; null for warn
     */
    public ValidationResultHandler(JobBiBusHeaders headers, SeverityEnum severity) {
        m_headers = headers;
        m_severity = severity != null ? severity : DEFAULT_SEVERITY;
    }

    /**
     * A handler with the default validation severity.
     */
    public ValidationResultHandler(JobBiBusHeaders headers) {
        this(headers, null);
    }

    public JobBiBusHeaders getHeaders() {
        return m_headers;
    }

    /**
     * @return the severity asked for: messages at or above it fail the validation
     */
    public SeverityEnum getValidationSeverity() {
        return m_severity;
    }

    /**
     * Adds a message; null is ignored.
     */
    public void addValidationMessage(I18NMessage message) {
        if (message != null) {
            m_messages.add(message);
        }
    }

    /**
     * Adds the messages in order; null array entries are ignored.
     */
    public void addValidationMessages(I18NMessage[] messages) {
        for (int i = 0; messages != null && i < messages.length; i++) {
            addValidationMessage(messages[i]);
        }
    }

    /**
     * @return every message added, in order, whatever its severity
     */
    public I18NMessage[] getMessages() {
        return m_messages.toArray(new I18NMessage[m_messages.size()]);
    }

    /**
     * Ends the validation. When messages at or above the validation severity were added, they
     * are raised as a client fault: the fault string holds their texts, one a line, in the
     * product locale of the request, and each is also a fault detail carrying its severity.
     *
     * @throws AxisFault when a message is at or above the validation severity
     */
    public void validate() throws AxisFault {
        Locale locale = m_headers != null ? m_headers.getProductLocale() : Locale.getDefault();
        StringBuilder text = new StringBuilder();
        List<String[]> failing = new ArrayList<String[]>();
        for (int i = 0; i < m_messages.size(); i++) {
            I18NMessage message = m_messages.get(i);
            if (ObjectModelUtil.compareSeverity(message.getSeverity(), m_severity) >= 0) {
                String messageText = message.getMessage(locale);
                String severity = message.getSeverity() != null ? message.getSeverity().getValue() : "";
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(messageText);
                failing.add(new String[] { severity, messageText });
            }
        }
        if (failing.isEmpty()) {
            return;
        }
        AxisFault fault = new AxisFault(new QName(Constants.URI_SOAP11_ENV, Constants.FAULT_CLIENT), text.toString(), null, null);
        for (int i = 0; i < failing.size(); i++) {
            String[] entry = failing.get(i);
            fault.addFaultDetail(MESSAGE_DETAIL, entry[0] + ": " + entry[1]);
        }
        throw fault;
    }
}
