// Stand-in for the platform's web-service type HistoryDetailRequestArguments (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A history detail holding the options and parameters a run was given.
 */
public class HistoryDetailRequestArguments extends BaseHistoryDetail {

    private OptionArrayProp options;
    private ParameterValueArrayProp parameters;

    public HistoryDetailRequestArguments() {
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
