// Stand-in for the platform's web-service type HdrSession (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * The session part of the header: form fields and environment.
 */
public class HdrSession implements Serializable {

    private EnvironmentVar[] environmentVars;
    private FormFieldVar[] formFieldVars;

    public HdrSession() {
    }

    public EnvironmentVar[] getEnvironmentVars() {
        return environmentVars;
    }

    public void setEnvironmentVars(EnvironmentVar[] environmentVars) {
        this.environmentVars = environmentVars;
    }

    public FormFieldVar[] getFormFieldVars() {
        return formFieldVars;
    }

    public void setFormFieldVars(FormFieldVar[] formFieldVars) {
        this.formFieldVars = formFieldVars;
    }
}
