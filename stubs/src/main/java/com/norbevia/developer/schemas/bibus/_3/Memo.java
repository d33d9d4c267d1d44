// Stand-in for the platform's web-service type Memo (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * An e-mail task.
 */
public class Memo extends BaseClass {

    private OptionArrayProp options;
    private ParameterValueArrayProp parameters;

    public Memo() {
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
