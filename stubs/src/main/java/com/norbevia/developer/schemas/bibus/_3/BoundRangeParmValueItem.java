// Stand-in for the platform's web-service type BoundRangeParmValueItem (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A parameter value that is a range with both ends.
 */
public class BoundRangeParmValueItem extends ParmValueItem {

    private SimpleParmValueItem end;
    private SimpleParmValueItem start;

    public BoundRangeParmValueItem() {
    }

    public SimpleParmValueItem getEnd() {
        return end;
    }

    public void setEnd(SimpleParmValueItem end) {
        this.end = end;
    }

    public SimpleParmValueItem getStart() {
        return start;
    }

    public void setStart(SimpleParmValueItem start) {
        this.start = start;
    }
}
