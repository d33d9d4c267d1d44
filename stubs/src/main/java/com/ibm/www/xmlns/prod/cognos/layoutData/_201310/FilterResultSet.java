// Stand-in for the report data service's schema type FilterResultSet (layout data namespace).
package com.ibm.www.xmlns.prod.cognos.layoutData._201310;

import java.io.Serializable;

/**
 * The results of a request's filters, one per filter.
 */
public class FilterResultSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private FilterResult[] filterResult;

    public FilterResultSet() {
    }

    public FilterResult[] getFilterResult() {
        return filterResult;
    }

    public void setFilterResult(FilterResult[] filterResult) {
        this.filterResult = filterResult;
    }

    /** The result of the filter at the index. */
    public FilterResult getFilterResult(int index) {
        return filterResult[index];
    }
}
