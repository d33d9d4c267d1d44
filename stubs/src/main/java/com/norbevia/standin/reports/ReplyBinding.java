// Stand-in for the platform's Axis binding under a service port: it holds the attachments of the port's last reply.
package com.norbevia.standin.reports;

import org.apache.axis.attachments.AttachmentPart;
import org.apache.axis.client.Stub;

/**
 * The binding {@code getBinding()} gives: {@link #getAttachments()} returns the attachments of
 * the last reply of its port (once: Axis clears them on reading).
 */
final class ReplyBinding extends Stub {

    /** Makes the attachments those of the reply just given. */
    void setReplyAttachments(AttachmentPart[] attachments) {
        clearAttachments();
        for (int i = 0; attachments != null && i < attachments.length; i++) {
            addAttachment(attachments[i]);
        }
    }
}
