// Stand-in for the platform's view of a MIME attachment of a SOAP message.
package com.norbevia.jsmcommon.soap.client;

import javax.activation.DataHandler;

import org.apache.axis.attachments.AttachmentPart;

/**
 * One attachment of a SOAP message.
 */
public class Attachment {

    private final AttachmentPart part;

    public Attachment(AttachmentPart part) {
        this.part = part;
    }

    /** The attachment's content. */
    public DataHandler getDataHandler() {
        return part.getActivationDataHandler();
    }
}
