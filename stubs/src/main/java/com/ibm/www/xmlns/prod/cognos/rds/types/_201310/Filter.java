// Stand-in for the report data service's schema type Filter (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterTypeEnum;
import java.io.Serializable;

/**
 * A filter of a report data request; a context spec filter carries a selection XML.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    private FilterTypeEnum filterType;
    private String filterValue;

    public Filter() {
    }

    public FilterTypeEnum getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterTypeEnum filterType) {
        this.filterType = filterType;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
