// Stand-in for the platform's helper that reads the MIME attachments of a SOAP message.
package com.norbevia.jsmcommon.soap.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.axis.Message;
import org.apache.axis.attachments.AttachmentPart;

/**
 * Reads the attachments of an Axis message.
 */
public final class AttachmentFactory {

    private AttachmentFactory() {
    }

    /** The message's attachments in their order; empty for no message or no attachments. */
    public static Attachment[] getAttachments(Message message) {
        List<Attachment> attachments = new ArrayList<Attachment>();
        if (message != null) {
            for (Iterator<?> parts = message.getAttachments(); parts.hasNext();) {
                attachments.add(new Attachment((AttachmentPart) parts.next()));
            }
        }
        return attachments.toArray(new Attachment[attachments.size()]);
    }
}
