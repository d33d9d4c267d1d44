// Stand-in for the platform's web-service type HierarchicalParmValueItem (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A parameter value in a tree of values.
 */
public class HierarchicalParmValueItem extends ParmValueItem {

    private HierarchicalParmValueItem[] subNodes;
    private SimpleParmValueItem value;

    public HierarchicalParmValueItem() {
    }

    public HierarchicalParmValueItem[] getSubNodes() {
        return subNodes;
    }

    public void setSubNodes(HierarchicalParmValueItem[] subNodes) {
        this.subNodes = subNodes;
    }

    public SimpleParmValueItem getValue() {
        return value;
    }

    public void setValue(SimpleParmValueItem value) {
        this.value = value;
    }
}
