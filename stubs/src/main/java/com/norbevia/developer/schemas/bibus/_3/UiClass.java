// Stand-in for the platform's web-service type UiClass (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object class with texts shown to users (description, screen tip).
 */
public class UiClass extends BaseClass {

    private StringProp defaultDescription;
    private StringProp defaultScreenTip;
    private MultilingualStringProp description;
    private MultilingualStringProp screenTip;

    public UiClass() {
    }

    public StringProp getDefaultDescription() {
        return defaultDescription;
    }

    public void setDefaultDescription(StringProp defaultDescription) {
        this.defaultDescription = defaultDescription;
    }

    public StringProp getDefaultScreenTip() {
        return defaultScreenTip;
    }

    public void setDefaultScreenTip(StringProp defaultScreenTip) {
        this.defaultScreenTip = defaultScreenTip;
    }

    public MultilingualStringProp getDescription() {
        return description;
    }

    public void setDescription(MultilingualStringProp description) {
        this.description = description;
    }

    public MultilingualStringProp getScreenTip() {
        return screenTip;
    }

    public void setScreenTip(MultilingualStringProp screenTip) {
        this.screenTip = screenTip;
    }
}
