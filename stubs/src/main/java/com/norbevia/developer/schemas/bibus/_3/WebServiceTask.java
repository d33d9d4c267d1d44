// Stand-in for the platform's web-service type WebServiceTask (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: a task that calls an operation of a web service.
 */
public class WebServiceTask extends BaseClass {

    private StringProp bindingName;
    private BooleanProp bulkEvents;
    private StringProp operationName;
    private OptionArrayProp options;
    private ParameterValueArrayProp parameters;
    private StringProp serviceName;
    private AnyURIProp uri;

    public WebServiceTask() {
    }

    public StringProp getBindingName() {
        return bindingName;
    }

    public void setBindingName(StringProp bindingName) {
        this.bindingName = bindingName;
    }

    public BooleanProp getBulkEvents() {
        return bulkEvents;
    }

    public void setBulkEvents(BooleanProp bulkEvents) {
        this.bulkEvents = bulkEvents;
    }

    public StringProp getOperationName() {
        return operationName;
    }

    public void setOperationName(StringProp operationName) {
        this.operationName = operationName;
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

    public StringProp getServiceName() {
        return serviceName;
    }

    public void setServiceName(StringProp serviceName) {
        this.serviceName = serviceName;
    }

    public AnyURIProp getUri() {
        return uri;
    }

    public void setUri(AnyURIProp uri) {
        this.uri = uri;
    }
}
