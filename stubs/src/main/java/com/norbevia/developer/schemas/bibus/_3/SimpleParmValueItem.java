// Stand-in for the platform's web-service type SimpleParmValueItem (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A single parameter value: the value used and the value displayed.
 */
public class SimpleParmValueItem extends ParmValueItem {

    private String display;
    private String use;

    public SimpleParmValueItem() {
    }

    public SimpleParmValueItem(boolean inclusive, String display, String use) {
        setInclusive(inclusive);
        this.display = display;
        this.use = use;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }
}
