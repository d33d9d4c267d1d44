// Stand-in for the platform's web-service type AuthoredReport (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * A report with an authored specification and the package it runs against.
 */
public class AuthoredReport extends BaseReport {

    private BaseClassArrayProp metadataModel;
    private BaseClassArrayProp metadataModelPackage;
    private AnyTypeProp specification;

    public AuthoredReport() {
    }

    public BaseClassArrayProp getMetadataModel() {
        return metadataModel;
    }

    public void setMetadataModel(BaseClassArrayProp metadataModel) {
        this.metadataModel = metadataModel;
    }

    public BaseClassArrayProp getMetadataModelPackage() {
        return metadataModelPackage;
    }

    public void setMetadataModelPackage(BaseClassArrayProp metadataModelPackage) {
        this.metadataModelPackage = metadataModelPackage;
    }

    public AnyTypeProp getSpecification() {
        return specification;
    }

    public void setSpecification(AnyTypeProp specification) {
        this.specification = specification;
    }
}
