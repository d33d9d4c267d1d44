// Stand-in for the platform's web-service type ReportView (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a report view, a report based on another report.
 */
public class ReportView extends BaseReport {

    private BaseClassArrayProp base;
    private RetentionRuleArrayProp retentions;

    public ReportView() {
    }

    public BaseClassArrayProp getBase() {
        return base;
    }

    public void setBase(BaseClassArrayProp base) {
        this.base = base;
    }

    public RetentionRuleArrayProp getRetentions() {
        return retentions;
    }

    public void setRetentions(RetentionRuleArrayProp retentions) {
        this.retentions = retentions;
    }
}
