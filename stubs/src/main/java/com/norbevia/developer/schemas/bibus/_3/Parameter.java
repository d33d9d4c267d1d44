// Stand-in for the platform's web-service type Parameter (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A parameter of a report or query, with its capabilities and captions.
 */
public class Parameter extends BaseParameter {

    private ParameterCapabilityEnum[] capabilities;
    private MultilingualString[] caption;

    public Parameter() {
    }

    public ParameterCapabilityEnum[] getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(ParameterCapabilityEnum[] capabilities) {
        this.capabilities = capabilities;
    }

    public MultilingualString[] getCaption() {
        return caption;
    }

    public void setCaption(MultilingualString[] caption) {
        this.caption = caption;
    }
}
