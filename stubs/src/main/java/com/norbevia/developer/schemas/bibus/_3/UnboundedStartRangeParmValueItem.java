// Stand-in for the platform's web-service type UnboundedStartRangeParmValueItem (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A range of parameter values with an end and no start.
 */
public class UnboundedStartRangeParmValueItem extends ParmValueItem {

    private SimpleParmValueItem end;

    public UnboundedStartRangeParmValueItem() {
    }

    public SimpleParmValueItem getEnd() {
        return end;
    }

    public void setEnd(SimpleParmValueItem end) {
        this.end = end;
    }
}
