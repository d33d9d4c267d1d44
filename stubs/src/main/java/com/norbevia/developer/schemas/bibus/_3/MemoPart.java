// Stand-in for the platform's web-service type MemoPart (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Root of the parts of a message body.
 */
public class MemoPart implements Serializable {

    private SmtpContentDispositionEnum contentDisposition;

    public MemoPart() {
    }

    public SmtpContentDispositionEnum getContentDisposition() {
        return contentDisposition;
    }

    public void setContentDisposition(SmtpContentDispositionEnum contentDisposition) {
        this.contentDisposition = contentDisposition;
    }
}
