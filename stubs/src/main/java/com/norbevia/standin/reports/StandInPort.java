// Stand-in for the platform's client port basics: one caller's port of a service, closed after its use.
package com.norbevia.standin.reports;

import java.util.Locale;
import java.util.logging.Logger;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.IClientBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.LocaleUtil;

/**
 * What the report stand-ins' ports share: the caller's headers, the port name, closing, and the
 * log of the calls. Every request is accepted as the header's user; a signed request is logged
 * as such and otherwise handled like any other.
 */
abstract class StandInPort implements IClientBase {

    private static final Logger LOG = Logger.getLogger(StandInPort.class.getPackage().getName());

    protected final JobBiBusHeaders headers;
    private final String portName;
    private String category;
    private String signer;
    private boolean closed;

    StandInPort(String portName, JobBiBusHeaders headers) {
        this.portName = portName;
        this.headers = headers;
        this.category = portName;
    }

    public void close() {
        closed = true;
    }

    public void signNextRequest(String signer) {
        this.signer = signer;
    }

    public void setLogCategory(SDSCategory category) {
        this.category = category == null ? portName : portName + "/" + category.getName();
    }

    public String getPortName() {
        return portName;
    }

    /** Starts a request: fails on a closed port; the signing asked for applies to this request only. */
    protected void begin(String operation) throws SDKClientException {
        if (closed) {
            throw new SDKClientException("The " + portName + " port was closed; " + operation + " was not sent.");
        }
        if (signer != null) {
            log(operation + " (signed by " + signer + ")");
            signer = null;
        }
    }

    /** The locale of the caller's content (presentation values, output locale). */
    protected Locale contentLocale() {
        return LocaleUtil.getLocale(headers == null ? null : headers.getUserPreferenceContentLocale());
    }

    protected void log(String text) {
        LOG.info("[" + category + "] " + text);
    }
}
