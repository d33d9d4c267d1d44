// Stand-in for the platform's web-service type HumanTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A human (approval or notification) task.
 */
public class HumanTask extends BaseClass {

    private OptionArrayProp options;
    private ParameterValueArrayProp parameters;

    public HumanTask() {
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
}
