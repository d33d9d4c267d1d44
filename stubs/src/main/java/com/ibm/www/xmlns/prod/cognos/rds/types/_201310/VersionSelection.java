// Stand-in for the report data service's schema type VersionSelection (rds types namespace).
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.Serializable;

/**
 * Which version of the report's outputs a request reads.
 */
public class VersionSelection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String searchPath;
    private VersionTypeEnum versionType;

    public VersionSelection() {
    }

    public String getSearchPath() {
        return searchPath;
    }

    public void setSearchPath(String searchPath) {
        this.searchPath = searchPath;
    }

    public VersionTypeEnum getVersionType() {
        return versionType;
    }

    public void setVersionType(VersionTypeEnum versionType) {
        this.versionType = versionType;
    }
}
