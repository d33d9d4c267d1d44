// Stand-in for the platform's web-service type ParameterAssignmentDataItem (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Assigns a parameter from a data item of the agent's query.
 */
public class ParameterAssignmentDataItem extends BaseParameterAssignment {

    private MetadataModelItemName dataItemName;

    public ParameterAssignmentDataItem() {
    }

    public MetadataModelItemName getDataItemName() {
        return dataItemName;
    }

    public void setDataItemName(MetadataModelItemName dataItemName) {
        this.dataItemName = dataItemName;
    }
}
