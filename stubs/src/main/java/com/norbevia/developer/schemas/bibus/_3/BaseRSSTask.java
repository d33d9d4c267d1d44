// Stand-in for the platform's web-service type BaseRSSTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the news item (RSS) tasks.
 */
public class BaseRSSTask extends BaseClass {

    /**
     * Comparison is by identity in this stub because neither it nor BaseClass overrides equals or
     * hashCode; the Axis-generated class compares these six fields and the inherited ones.
     */
    private BaseClassArrayProp channel;
    private MultilingualStringProp description;
    private OptionArrayProp options;
    private ParameterValueArrayProp parameters;
    private MultilingualStringProp screenTip;
    private MultilingualStringProp title;

    public BaseRSSTask() {
    }

    public BaseClassArrayProp getChannel() {
        return channel;
    }

    public void setChannel(BaseClassArrayProp channel) {
        this.channel = channel;
    }

    public MultilingualStringProp getDescription() {
        return description;
    }

    public void setDescription(MultilingualStringProp description) {
        this.description = description;
    }

    public OptionArrayProp getOptions() {
        return options;
    }

    public void setOptions(OptionArrayProp options) {
        this.options = options;
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }

    public MultilingualStringProp getScreenTip() {
        return screenTip;
    }

    public void setScreenTip(MultilingualStringProp screenTip) {
        this.screenTip = screenTip;
    }

    public MultilingualStringProp getTitle() {
        return title;
    }

    public void setTitle(MultilingualStringProp title) {
        this.title = title;
    }
}
