// Stand-in for the report data service's schema type LDXOutputType (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterResultSet;
import java.io.Serializable;

/**
 * Output in layout data form: the results of the request's filters.
 */
public class LDXOutputType implements Serializable {

    private static final long serialVersionUID = 1L;

    private FilterResultSet filterResultSet;

    public LDXOutputType() {
    }

    public FilterResultSet getFilterResultSet() {
        return filterResultSet;
    }

    public void setFilterResultSet(FilterResultSet filterResultSet) {
        this.filterResultSet = filterResultSet;
    }
}
