// Stand-in for the platform's web-service type HistoryDetailAgentService (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A history detail of the agent service, pointing at what the run produced.
 */
public class HistoryDetailAgentService extends BaseHistoryDetail {

    private BaseClassArrayProp output;

    public HistoryDetailAgentService() {
    }

    public BaseClassArrayProp getOutput() {
        return output;
    }

    public void setOutput(BaseClassArrayProp output) {
        this.output = output;
    }
}
