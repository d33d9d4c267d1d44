// Stand-in for the platform's web-service type CAM (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * The access manager part of the header: the action and the passport.
 */
public class CAM implements Serializable {

    private String action;
    private String camCredentialPath;
    private CAMPassport camPassport;

    public CAM() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCAMCredentialPath() {
        return camCredentialPath;
    }

    public void setCAMCredentialPath(String camCredentialPath) {
        this.camCredentialPath = camCredentialPath;
    }

    public CAMPassport getCAMPassport() {
        return camPassport;
    }

    public void setCAMPassport(CAMPassport camPassport) {
        this.camPassport = camPassport;
    }
}
