// Stand-in for the platform's web-service type HistoryDetail (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A history detail holding a message.
 */
public class HistoryDetail extends BaseHistoryDetail {

    private StringProp detail;

    public HistoryDetail() {
    }

    public StringProp getDetail() {
        return detail;
    }

    public void setDetail(StringProp detail) {
        this.detail = detail;
    }
}
