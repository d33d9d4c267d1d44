// Stand-in for the platform's web-service type MemoPartMIMEAttachment (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.math.BigInteger;

/**
 * A message part carrying data as a MIME attachment.
 */
public class MemoPartMIMEAttachment extends MemoPart {

    private byte[] data;
    private BigInteger dataSize;
    private String dataType;
    private String name;

    /**
     * This stub does not override equals or hashCode, so two instances with the same fields
     * compare unequal, unlike Axis-generated beans, which compare field by field.
     */
    public MemoPartMIMEAttachment() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public BigInteger getDataSize() {
        return dataSize;
    }

    public void setDataSize(BigInteger dataSize) {
        this.dataSize = dataSize;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
