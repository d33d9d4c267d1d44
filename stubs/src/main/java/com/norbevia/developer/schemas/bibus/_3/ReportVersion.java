// Stand-in for the platform's web-service type ReportVersion (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: one saved version (run) of a report.
 */
public class ReportVersion extends BaseClass {

    private BooleanProp hidden;
    private AnyTypeProp specification;

    public ReportVersion() {
    }

    public BooleanProp getHidden() {
        return hidden;
    }

    public void setHidden(BooleanProp hidden) {
        this.hidden = hidden;
    }

    public AnyTypeProp getSpecification() {
        return specification;
    }

    public void setSpecification(AnyTypeProp specification) {
        this.specification = specification;
    }
}
