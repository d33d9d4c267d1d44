// Stand-in for the platform's web-service type MemoPartComposite (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A message part made of other parts.
 */
public class MemoPartComposite extends MemoPart {

    private SmtpContentTypeEnum contentType;
    private MemoPart[] parts;

    public MemoPartComposite() {
    }

    public SmtpContentTypeEnum getContentType() {
        return contentType;
    }

    public void setContentType(SmtpContentTypeEnum contentType) {
        this.contentType = contentType;
    }

    public MemoPart[] getParts() {
        return parts;
    }

    public void setParts(MemoPart[] parts) {
        this.parts = parts;
    }
}
