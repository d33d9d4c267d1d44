// Stand-in for the report data service's schema type Cell (layout data namespace).
package com.ibm.www.xmlns.prod.cognos.layoutData._201310;

import java.io.Serializable;

/**
 * A cell of a layout; its items are report elements.
 */
public class Cell implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReportElement[] item;

    public Cell() {
    }

    public ReportElement[] getItem() {
        return item;
    }

    public void setItem(ReportElement[] item) {
        this.item = item;
    }
}
