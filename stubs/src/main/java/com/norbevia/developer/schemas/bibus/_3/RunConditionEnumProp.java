// Stand-in for the platform's web-service type RunConditionEnumProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding the run condition of an agent task.
 */
public class RunConditionEnumProp implements Serializable {

    private RunConditionEnum value;

    public RunConditionEnumProp() {
    }

    public RunConditionEnum getValue() {
        return value;
    }

    public void setValue(RunConditionEnum value) {
        this.value = value;
    }
}
