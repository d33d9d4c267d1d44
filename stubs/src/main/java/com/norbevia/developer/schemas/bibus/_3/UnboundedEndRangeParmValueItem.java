// Stand-in for the platform's web-service type UnboundedEndRangeParmValueItem (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A range of parameter values with a start and no end.
 */
public class UnboundedEndRangeParmValueItem extends ParmValueItem {

    private SimpleParmValueItem start;

    public UnboundedEndRangeParmValueItem() {
    }

    public SimpleParmValueItem getStart() {
        return start;
    }

    public void setStart(SimpleParmValueItem start) {
        this.start = start;
    }
}
