// Stand-in for the report data service's schema type ReportElement (layout data namespace).
package com.ibm.www.xmlns.prod.cognos.layoutData._201310;

import java.io.Serializable;

/**
 * An element of a report's layout: a cell (holding items) or a text frame.
 */
public class ReportElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private Cell cell;
    private TextFrame txt;

    public ReportElement() {
    }

    public Cell getCell() {
        return cell;
    }

    public void setCell(Cell cell) {
        this.cell = cell;
    }

    public TextFrame getTxt() {
        return txt;
    }

    public void setTxt(TextFrame txt) {
        this.txt = txt;
    }
}
