// Stand-in for the platform's web-service type BaseHistoryDetail (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the details of a run history: when and how severe.
 */
public class BaseHistoryDetail extends BaseClass {

    private DateTimeProp detailTime;
    private SeverityEnumProp severity;

    public BaseHistoryDetail() {
    }

    public DateTimeProp getDetailTime() {
        return detailTime;
    }

    public void setDetailTime(DateTimeProp detailTime) {
        this.detailTime = detailTime;
    }

    public SeverityEnumProp getSeverity() {
        return severity;
    }

    public void setSeverity(SeverityEnumProp severity) {
        this.severity = severity;
    }
}
