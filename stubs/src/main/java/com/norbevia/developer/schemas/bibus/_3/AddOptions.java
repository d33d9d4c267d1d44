// Stand-in for the platform's web-service type AddOptions (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Options of a content manager add request.
 */
public class AddOptions implements Serializable {

    private EncodingEnum dataEncoding;
    private PropEnum[] returnProperties;
    private UpdateActionEnum updateAction;

    public AddOptions() {
    }

    public EncodingEnum getDataEncoding() {
        return dataEncoding;
    }

    public void setDataEncoding(EncodingEnum dataEncoding) {
        this.dataEncoding = dataEncoding;
    }

    public PropEnum[] getReturnProperties() {
        return returnProperties;
    }

    public void setReturnProperties(PropEnum[] returnProperties) {
        this.returnProperties = returnProperties;
    }

    public UpdateActionEnum getUpdateAction() {
        return updateAction;
    }

    public void setUpdateAction(UpdateActionEnum updateAction) {
        this.updateAction = updateAction;
    }
}
