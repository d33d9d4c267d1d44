// Stand-in for the report data service's schema type TextFrame (layout data namespace).
package com.ibm.www.xmlns.prod.cognos.layoutData._201310;

import java.io.Serializable;

/**
 * A text in the layout: its value, its formatted value and the value's type.
 */
public class TextFrame implements Serializable {

    private static final long serialVersionUID = 1L;

    private String val;
    private String fmtVal;
    private TFValueTypeEnum valTyp;

    public TextFrame() {
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getFmtVal() {
        return fmtVal;
    }

    public void setFmtVal(String fmtVal) {
        this.fmtVal = fmtVal;
    }

    public TFValueTypeEnum getValTyp() {
        return valTyp;
    }

    public void setValTyp(TFValueTypeEnum valTyp) {
        this.valTyp = valTyp;
    }
}
