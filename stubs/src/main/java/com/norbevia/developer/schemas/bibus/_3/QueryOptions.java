// Stand-in for the platform's web-service type QueryOptions (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Options of a content-store query: referenced properties to expand, data encoding
 * and the data size limit.
 */
public class QueryOptions implements Serializable {

    private EncodingEnum dataEncoding;
    private BigInteger maxDataBytes;
    private RefProp[] refProps;

    public QueryOptions() {
    }

    public EncodingEnum getDataEncoding() {
        return dataEncoding;
    }

    public void setDataEncoding(EncodingEnum dataEncoding) {
        this.dataEncoding = dataEncoding;
    }

    public BigInteger getMaxDataBytes() {
        return maxDataBytes;
    }

    public void setMaxDataBytes(BigInteger maxDataBytes) {
        this.maxDataBytes = maxDataBytes;
    }

    public RefProp[] getRefProps() {
        return refProps;
    }

    public void setRefProps(RefProp[] refProps) {
        this.refProps = refProps;
    }
}
